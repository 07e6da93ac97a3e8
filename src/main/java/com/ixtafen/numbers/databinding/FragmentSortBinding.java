/*
 * Binds the sort screen layout, whose root is a ConstraintLayout holding a Lottie animation, a tip
 * text and two ViewPager2 pagers. Either inflate overload inflates the layout and then calls bind,
 * which looks up the four children by id in order and builds the instance only if all are found.
 * If any lookup fails, bind throws a NullPointerException naming the missing id.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.numbers.R;

public final class FragmentSortBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView optLottie;

  @NonNull
  public final TextView tipText;

  /**
   * Two separate ViewPager2 fields; nothing here links their positions, so any syncing between
   * titlePager and viewPager has to be done by the caller.
   */
  @NonNull
  public final ViewPager2 titlePager;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentSortBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView optLottie, @NonNull TextView tipText,
      @NonNull ViewPager2 titlePager, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.optLottie = optLottie;
    this.tipText = tipText;
    this.titlePager = titlePager;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the returned root is the layout's ConstraintLayout; with
   * attachToParent true a null parent throws at addView.
   */
  @NonNull
  public static FragmentSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSortBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so the error after the block can name it.
    int id;
    missingId: {
      id = R.id.opt_lottie;
      LottieAnimationView optLottie = rootView.findViewById(id);
      if (optLottie == null) {
        break missingId;
      }

      id = R.id.tip_text;
      TextView tipText = rootView.findViewById(id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.title_pager;
      ViewPager2 titlePager = rootView.findViewById(id);
      if (titlePager == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be the ConstraintLayout root; otherwise a
      // ClassCastException is thrown.
      return new FragmentSortBinding((ConstraintLayout) rootView, optLottie, tipText, titlePager,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
