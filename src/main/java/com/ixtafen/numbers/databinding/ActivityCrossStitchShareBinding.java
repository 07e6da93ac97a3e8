/*
 * Binds the activity_cross_stitch_share layout, which needs no child views, so the binding holds
 * only its root ConstraintLayout. inflate creates the tree and passes it to bind, which checks the
 * root and wraps it.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class ActivityCrossStitchShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityCrossStitchShareBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCrossStitchShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCrossStitchShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the call returns the layout root, which is attached to parent by
    // hand below.
    View root = inflater.inflate(R.layout.activity_cross_stitch_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCrossStitchShareBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookups are made, so apart from a null root the only failure is the cast, which
    // throws if the root is not a ConstraintLayout.
    return new ActivityCrossStitchShareBinding((ConstraintLayout) rootView);
  }
}
