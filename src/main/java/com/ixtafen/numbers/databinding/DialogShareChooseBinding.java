/*
 * Binds the dialog_share_choose layout, whose ConstraintLayout root holds two image views named
 * image and video. inflate creates the tree and passes it to bind. bind returns a binding only
 * when both views are found, and otherwise throws with the name of the missing one.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class DialogShareChooseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView video;

  /**
   * Only bind calls this constructor, after both lookups have succeeded, so neither field is ever
   * null.
   */
  private DialogShareChooseBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull ImageView video) {
    this.rootView = rootView;
    this.image = image;
    this.video = video;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here on purpose: the addView below attaches only on request, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_share_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareChooseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.image;
      // The search covers rootView and all its descendants and returns the first view with this
      // id.
      ImageView image = rootView.findViewById(R.id.image);
      if (image == null) {
        break missingId;
      }

      id = R.id.video;
      ImageView video = rootView.findViewById(R.id.video);
      if (video == null) {
        break missingId;
      }

      // ClassCastException is thrown if rootView is not a ConstraintLayout.
      return new DialogShareChooseBinding((ConstraintLayout) rootView, image, video);
    }
    // If image is absent, id is still R.id.image, so the message names image rather than video.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
