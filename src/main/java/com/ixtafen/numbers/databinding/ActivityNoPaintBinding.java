/*
 * Inflates or wraps the activity_no_paint layout, whose binding exposes only its root
 * ConstraintLayout. Both inflate overloads hand the inflated root to bind, which checks for null
 * and casts.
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

public final class ActivityNoPaintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityNoPaintBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoPaintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoPaintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root rather than parent because attachToRoot is false; a null parent is
    // allowed unless attachToParent is true.
    View root = inflater.inflate(R.layout.activity_no_paint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoPaintBinding bind(@NonNull View rootView) {
    // Guards at run time against a null root despite the @NonNull annotation, which only informs
    // static checks.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fails with ClassCastException for any root other than a ConstraintLayout.
    return new ActivityNoPaintBinding((ConstraintLayout) rootView);
  }
}
