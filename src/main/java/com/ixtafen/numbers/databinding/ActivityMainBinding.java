/*
 * Wraps the activity_main layout, whose root is a FrameLayout, and keeps typed handles to ten
 * descendants: a background view, a ViewPager2 and four LinearLayout entries, each paired with its
 * own Lottie animation view. Callers get an instance from one of two inflate overloads or from
 * bind when the hierarchy already exists. bind looks the ten views up in a set order and
 * constructs the binding only after every one is found, reporting the first absent id through a
 * NullPointerException. Unlike most layouts in this package, the root here is cast to FrameLayout,
 * so the layout's root element must be one.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.numbers.R;
import com.ixtafen.numbers.widget.ColorfulBgView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout advanced;

  @NonNull
  public final LottieAnimationView advancedLottie;

  /**
   * Typed as the app's own background view; the layout must place that class at colorful_bg for
   * the cast in bind to succeed.
   */
  @NonNull
  public final ColorfulBgView colorfulBg;

  @NonNull
  public final LinearLayout explore;

  @NonNull
  public final LottieAnimationView exploreLottie;

  @NonNull
  public final LinearLayout mine;

  @NonNull
  public final LottieAnimationView mineLottie;

  @NonNull
  public final LinearLayout sort;

  @NonNull
  public final LottieAnimationView sortLottie;

  /**
   * A ViewPager2 at view_pager; the same id name appears in other layouts, but each binding
   * searches only its own root.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout advanced,
      @NonNull LottieAnimationView advancedLottie, @NonNull ColorfulBgView colorfulBg,
      @NonNull LinearLayout explore, @NonNull LottieAnimationView exploreLottie,
      @NonNull LinearLayout mine, @NonNull LottieAnimationView mineLottie,
      @NonNull LinearLayout sort, @NonNull LottieAnimationView sortLottie,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.advanced = advanced;
    this.advancedLottie = advancedLottie;
    this.colorfulBg = colorfulBg;
    this.explore = explore;
    this.exploreLottie = exploreLottie;
    this.mine = mine;
    this.mineLottie = mineLottie;
    this.sort = sort;
    this.sortLottie = sortLottie;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no container and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the inflater returns the layout root itself; parent, if
    // given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its id.
    int id;
    // Lookups run in this order, so when several ids are absent only the earliest one here is
    // reported.
    missingId: {
      id = R.id.advanced;
      LinearLayout advanced = rootView.findViewById(id);
      if (advanced == null) {
        break missingId;
      }

      id = R.id.advanced_lottie;
      LottieAnimationView advancedLottie = rootView.findViewById(id);
      if (advancedLottie == null) {
        break missingId;
      }

      id = R.id.colorful_bg;
      ColorfulBgView colorfulBg = rootView.findViewById(id);
      if (colorfulBg == null) {
        break missingId;
      }

      id = R.id.explore;
      LinearLayout explore = rootView.findViewById(id);
      if (explore == null) {
        break missingId;
      }

      id = R.id.explore_lottie;
      LottieAnimationView exploreLottie = rootView.findViewById(id);
      if (exploreLottie == null) {
        break missingId;
      }

      id = R.id.mine;
      LinearLayout mine = rootView.findViewById(id);
      if (mine == null) {
        break missingId;
      }

      id = R.id.mine_lottie;
      LottieAnimationView mineLottie = rootView.findViewById(id);
      if (mineLottie == null) {
        break missingId;
      }

      id = R.id.sort;
      LinearLayout sort = rootView.findViewById(id);
      if (sort == null) {
        break missingId;
      }

      id = R.id.sort_lottie;
      LottieAnimationView sortLottie = rootView.findViewById(id);
      if (sortLottie == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the passed root has another type, even
      // when all ten children were found.
      return new ActivityMainBinding((FrameLayout) rootView, advanced, advancedLottie, colorfulBg,
          explore, exploreLottie, mine, mineLottie, sort, sortLottie, viewPager);
    }
    // Because id was set just before the failed lookup, a layout missing only sort_lottie yields a
    // message naming sort_lottie.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
