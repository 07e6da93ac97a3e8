/*
 * Inflates or wraps the activity_no_paint_share layout and keeps a reference to its root
 * ConstraintLayout alone, as no children are bound. bind throws for a null root and otherwise
 * casts it without any lookups.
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

public final class ActivityNoPaintShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityNoPaintShareBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoPaintShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoPaintShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root that bind expects; the
    // parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_no_paint_share, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoPaintShareBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // Rejects null explicitly; the @NonNull annotation adds no check of its own at run time.
      throw new NullPointerException("rootView");
    }

    return new ActivityNoPaintShareBinding((ConstraintLayout) rootView);
  }
}
