/*
 * Binds the activity_color_by_number_share layout, holding its root and eight required child views
 * in typed, non-null fields. Both inflate overloads end in bind, which checks the views in a fixed
 * order and stops at the first one that is absent. In that case it throws with that view's
 * resource name; otherwise it casts the root to ConstraintLayout and builds the binding.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;
import com.norsalix.coloring.view.ShareAnimatorView;

public final class ActivityColorByNumberShareBinding implements ViewBinding {
  /**
   * The root is stored privately and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView close;

  @NonNull
  public final TextView downloadText;

  @NonNull
  public final TextView hashtag;

  @NonNull
  public final ShareAnimatorView playView;

  @NonNull
  public final ImageView shareDownload;

  @NonNull
  public final ImageView shareIns;

  @NonNull
  public final ImageView shareMore;

  @NonNull
  public final CardView visible;

  private ActivityColorByNumberShareBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView close, @NonNull TextView downloadText, @NonNull TextView hashtag,
      @NonNull ShareAnimatorView playView, @NonNull ImageView shareDownload,
      @NonNull ImageView shareIns, @NonNull ImageView shareMore, @NonNull CardView visible) {
    this.rootView = rootView;
    this.close = close;
    this.downloadText = downloadText;
    this.hashtag = hashtag;
    this.playView = playView;
    this.shareDownload = shareDownload;
    this.shareIns = shareIns;
    this.shareMore = shareMore;
    this.visible = visible;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColorByNumberShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the result is a detached view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColorByNumberShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the inflated root itself; parent is used only for
    // layout parameters until it is attached below.
    View root = inflater.inflate(R.layout.activity_color_by_number_share, parent, false);
    if (attachToParent) {
      // Attaching is done here, after inflation, and needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityColorByNumberShareBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be named in the exception.
    int id;
    // Each failed lookup jumps to the end of this block with id already set, so the lookup order
    // decides which missing view gets reported.
    missingId: {
      id = R.id.close;
      // Returns null rather than throwing when the id is absent from this tree, which is why each
      // result is null-checked.
      CardView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.download_text;
      TextView downloadText = rootView.findViewById(id);
      if (downloadText == null) {
        break missingId;
      }

      id = R.id.hashtag;
      TextView hashtag = rootView.findViewById(id);
      if (hashtag == null) {
        break missingId;
      }

      id = R.id.play_view;
      ShareAnimatorView playView = rootView.findViewById(id);
      if (playView == null) {
        break missingId;
      }

      id = R.id.share_download;
      ImageView shareDownload = rootView.findViewById(id);
      if (shareDownload == null) {
        break missingId;
      }

      id = R.id.share_ins;
      ImageView shareIns = rootView.findViewById(id);
      if (shareIns == null) {
        break missingId;
      }

      id = R.id.share_more;
      ImageView shareMore = rootView.findViewById(id);
      if (shareMore == null) {
        break missingId;
      }

      id = R.id.visible;
      CardView visible = rootView.findViewById(id);
      if (visible == null) {
        break missingId;
      }

      // Eight lookups succeeded; the root cast still fails if the layout's top element is not a
      // ConstraintLayout.
      return new ActivityColorByNumberShareBinding((ConstraintLayout) rootView, close,
          downloadText, hashtag, playView, shareDownload, shareIns, shareMore, visible);
    }
    // The resource name, not the integer id, goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
