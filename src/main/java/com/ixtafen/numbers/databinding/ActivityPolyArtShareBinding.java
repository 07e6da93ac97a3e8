/*
 * Gives typed access to the views of the activity_poly_art_share layout. inflate builds the view
 * tree from that layout and passes it to bind. bind looks up eight child views by ID below a
 * ConstraintLayout root and hands them, with the root, to the private constructor. If any lookup
 * returns null, bind stops and throws a NullPointerException naming that ID, so every binding it
 * returns has all fields set. Each field is assigned once in the constructor and never changes.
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
import com.ixtafen.poly.ui.view.PolyShareView;

public final class ActivityPolyArtShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView close;

  @NonNull
  public final TextView downloadText;

  @NonNull
  public final TextView hashtag;

  /**
   * The view under play_view must be a PolyShareView or a subclass of it. Otherwise the typed
   * assignment in bind throws a ClassCastException rather than the missing-ID error.
   */
  @NonNull
  public final PolyShareView playView;

  @NonNull
  public final ImageView shareDownload;

  @NonNull
  public final ImageView shareIns;

  @NonNull
  public final ImageView shareMore;

  @NonNull
  public final CardView visible;

  /**
   * Private, so instances come only from bind, after every view has passed its null check.
   */
  private ActivityPolyArtShareBinding(@NonNull ConstraintLayout rootView, @NonNull CardView close,
      @NonNull TextView downloadText, @NonNull TextView hashtag, @NonNull PolyShareView playView,
      @NonNull ImageView shareDownload, @NonNull ImageView shareIns, @NonNull ImageView shareMore,
      @NonNull CardView visible) {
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
  public static ActivityPolyArtShareBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPolyArtShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's own root instead of the
    // parent. The parent is still passed so the root's layout params are built for it. Attaching
    // is done by addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_poly_art_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPolyArtShareBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the ID before its lookup. When a lookup returns null and breaks out of this
    // block, id still holds that view's ID. If both hashtag and visible are absent, hashtag is
    // reported because it is checked first.
    missingId: {
      id = R.id.close;
      CardView close = rootView.findViewById(R.id.close);
      if (close == null) {
        break missingId;
      }

      id = R.id.download_text;
      TextView downloadText = rootView.findViewById(R.id.download_text);
      if (downloadText == null) {
        break missingId;
      }

      id = R.id.hashtag;
      TextView hashtag = rootView.findViewById(R.id.hashtag);
      if (hashtag == null) {
        break missingId;
      }

      id = R.id.play_view;
      PolyShareView playView = rootView.findViewById(R.id.play_view);
      if (playView == null) {
        break missingId;
      }

      id = R.id.share_download;
      ImageView shareDownload = rootView.findViewById(R.id.share_download);
      if (shareDownload == null) {
        break missingId;
      }

      id = R.id.share_ins;
      ImageView shareIns = rootView.findViewById(R.id.share_ins);
      if (shareIns == null) {
        break missingId;
      }

      id = R.id.share_more;
      ImageView shareMore = rootView.findViewById(R.id.share_more);
      if (shareMore == null) {
        break missingId;
      }

      id = R.id.visible;
      CardView visible = rootView.findViewById(R.id.visible);
      if (visible == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view.
      return new ActivityPolyArtShareBinding((ConstraintLayout) rootView, close, downloadText,
          hashtag, playView, shareDownload, shareIns, shareMore, visible);
    }
    // getResourceName turns the integer ID into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
