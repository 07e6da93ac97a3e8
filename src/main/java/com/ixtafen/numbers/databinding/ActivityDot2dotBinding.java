/*
 * Inflates or wraps the activity_dot2dot layout and holds final, typed references to its root
 * ConstraintLayout and seven child views, so callers need no repeated findViewById calls. Both
 * inflate overloads end in bind, which resolves every child by id in a fixed order and builds the
 * instance only when all are found. A missing child stops binding with a NullPointerException that
 * names the resource, so a layout change that drops an id fails at bind time instead of on first
 * use.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.dot2dot.Dot2DotViewImp;
import com.ixtafen.numbers.R;

public final class ActivityDot2dotBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView back;

  @NonNull
  public final CardView done;

  @NonNull
  public final Dot2DotViewImp dotToDotView;

  @NonNull
  public final LottieAnimationView finishLottie;

  @NonNull
  public final CardView setting;

  @NonNull
  public final CardView tip;

  @NonNull
  public final TextView tipTip;

  private ActivityDot2dotBinding(@NonNull ConstraintLayout rootView, @NonNull CardView back,
      @NonNull CardView done, @NonNull Dot2DotViewImp dotToDotView,
      @NonNull LottieAnimationView finishLottie, @NonNull CardView setting, @NonNull CardView tip,
      @NonNull TextView tipTip) {
    this.rootView = rootView;
    this.back = back;
    this.done = done;
    this.dotToDotView = dotToDotView;
    this.finishLottie = finishLottie;
    this.setting = setting;
    this.tip = tip;
    this.tipTip = tipTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDot2dotBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters from, so the
    // root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDot2dotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater use parent only to build layout parameters and return the
    // layout's own root; with true it would return parent, which bind would then treat as the
    // root.
    View root = inflater.inflate(R.layout.activity_dot2dot, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDot2dotBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.back;
      CardView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.done;
      CardView done = rootView.findViewById(id);
      if (done == null) {
        break missingId;
      }

      id = R.id.dot_to_dot_view;
      Dot2DotViewImp dotToDotView = rootView.findViewById(id);
      if (dotToDotView == null) {
        break missingId;
      }

      id = R.id.finish_lottie;
      LottieAnimationView finishLottie = rootView.findViewById(id);
      if (finishLottie == null) {
        break missingId;
      }

      id = R.id.setting;
      CardView setting = rootView.findViewById(id);
      if (setting == null) {
        break missingId;
      }

      id = R.id.tip;
      CardView tip = rootView.findViewById(id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.tip_tip;
      TextView tipTip = rootView.findViewById(id);
      if (tipTip == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast still throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ActivityDot2dotBinding((ConstraintLayout) rootView, back, done, dotToDotView,
          finishLottie, setting, tip, tipTip);
    }
    // id still holds the lookup that failed, since each step assigns it before searching; if back
    // and done exist but dot_to_dot_view does not, the message names dot_to_dot_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
