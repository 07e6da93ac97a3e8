/*
 * Binds the activity_cross_stitch layout, holding its root and four required child views: back,
 * colorRecycler, done and setting. inflate creates the view tree and always goes through bind.
 * bind returns a binding only when every view is found, and otherwise throws a
 * NullPointerException naming the missing id.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;
import com.ixtafen.numbers.module.colorbynumber.ColorRecyclerView;

public final class ActivityCrossStitchBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView back;

  @NonNull
  public final ColorRecyclerView colorRecycler;

  @NonNull
  public final CardView done;

  @NonNull
  public final CardView setting;

  private ActivityCrossStitchBinding(@NonNull ConstraintLayout rootView, @NonNull CardView back,
      @NonNull ColorRecyclerView colorRecycler, @NonNull CardView done,
      @NonNull CardView setting) {
    this.rootView = rootView;
    this.back = back;
    this.colorRecycler = colorRecycler;
    this.done = done;
    this.setting = setting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCrossStitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCrossStitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the returned view is the layout root; parent only
    // shapes its layout parameters.
    View root = inflater.inflate(R.layout.activity_cross_stitch, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCrossStitchBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be named in the exception.
    int id;
    // Any missing view breaks out of this block to the exception path, carrying the failing id.
    missingId: {
      id = R.id.back;
      CardView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.color_recycler;
      ColorRecyclerView colorRecycler = rootView.findViewById(id);
      if (colorRecycler == null) {
        break missingId;
      }

      id = R.id.done;
      CardView done = rootView.findViewById(id);
      if (done == null) {
        break missingId;
      }

      id = R.id.setting;
      CardView setting = rootView.findViewById(id);
      if (setting == null) {
        break missingId;
      }

      // All four views were found; casting the root throws if it is not a ConstraintLayout.
      return new ActivityCrossStitchBinding((ConstraintLayout) rootView, back, colorRecycler, done,
          setting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
