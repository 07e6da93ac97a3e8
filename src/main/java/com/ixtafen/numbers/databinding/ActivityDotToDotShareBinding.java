/*
 * Binds the activity_dot_to_dot_share layout: it inflates the layout or takes an existing root and
 * keeps typed references to eight child views, namely two cards, two text views, three images and
 * the animated connect view. Inflation always goes through bind, which checks the children one by
 * one in declaration order and stops at the first absent id. The instance is immutable after
 * construction, so its references stay tied to the one view hierarchy it was bound to; a newly
 * inflated layout needs a new binding.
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

import com.ixtafen.dot2dot.AnimateConnectView;
import com.ixtafen.numbers.R;

public final class ActivityDotToDotShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView close;

  @NonNull
  public final TextView downloadText;

  @NonNull
  public final TextView hashtag;

  /**
   * The lookup of play_view in bind is cast to this custom view type, so the layout must declare
   * that class at that id.
   */
  @NonNull
  public final AnimateConnectView playView;

  @NonNull
  public final ImageView shareDownload;

  @NonNull
  public final ImageView shareIns;

  @NonNull
  public final ImageView shareMore;

  @NonNull
  public final CardView visible;

  private ActivityDotToDotShareBinding(@NonNull ConstraintLayout rootView, @NonNull CardView close,
      @NonNull TextView downloadText, @NonNull TextView hashtag,
      @NonNull AnimateConnectView playView, @NonNull ImageView shareDownload,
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
  public static ActivityDotToDotShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, the usual form when the result is set as an
    // activity's whole content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDotToDotShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false; attaching, when requested, is done separately so the
    // returned binding wraps the inflated root and not the container.
    View root = inflater.inflate(R.layout.activity_dot_to_dot_share, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent ends in a NullPointerException here, before any
      // binding happens.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDotToDotShareBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its id.
    int id;
    // Leaving this labelled block with break skips the constructor and falls through to the error
    // below; only a full set of views reaches the return.
    missingId: {
      id = R.id.close;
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
      AnimateConnectView playView = rootView.findViewById(id);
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

      // The root cast succeeds only for a ConstraintLayout; any other root type throws
      // ClassCastException even with all eight children present.
      return new ActivityDotToDotShareBinding((ConstraintLayout) rootView, close, downloadText,
          hashtag, playView, shareDownload, shareIns, shareMore, visible);
    }
    // Converts the numeric id into its resource name for the message, for example the share_ins
    // entry when close through share_download were all found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
