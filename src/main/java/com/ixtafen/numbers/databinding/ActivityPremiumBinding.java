/*
 * Gives typed access to the views of the activity_premium layout. inflate creates the tree and
 * bind looks up 27 child views by ID below a ConstraintLayout root. The views are four
 * LinearLayouts, six ImageViews, nine TextViews and eight plain Views. bind stops at the first
 * lookup that returns null and throws a NullPointerException naming that ID. Otherwise it passes
 * every view, with the root, to the private constructor, whose fields are then fixed for the life
 * of the binding.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class ActivityPremiumBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout allSubInfo;

  /**
   * Read as an ImageView here, although the shared R.id.close is read as a CardView by other
   * bindings. Each binding casts only within its own layout.
   */
  @NonNull
  public final ImageView close;

  /**
   * Found by R.id.img, an ID the music unlock dialog binding also reads as an ImageView.
   */
  @NonNull
  public final ImageView img;

  /**
   * monthlySub, weeklySub, yearlySub and allSubInfo are all LinearLayouts. Callers can use them as
   * view groups without a cast.
   */
  @NonNull
  public final LinearLayout monthlySub;

  @NonNull
  public final TextView monthlySubPrice;

  @NonNull
  public final ImageView premiumAd;

  @NonNull
  public final ImageView premiumDiamond;

  @NonNull
  public final TextView premiumInfo;

  @NonNull
  public final ImageView premiumLimitless;

  @NonNull
  public final ImageView premiumUnlock;

  @NonNull
  public final TextView subTag;

  @NonNull
  public final TextView subscribe;

  @NonNull
  public final TextView title;

  /**
   * view1 through view8 are typed as plain View, so callers get only View methods unless they
   * cast. Any widget class under these IDs passes bind.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  @NonNull
  public final View view6;

  @NonNull
  public final View view7;

  @NonNull
  public final View view8;

  /**
   * The three weeklyMsg views are separate TextView fields, each found by its own ID rather than
   * as children of one container.
   */
  @NonNull
  public final TextView weeklyMsg1;

  @NonNull
  public final TextView weeklyMsg2;

  @NonNull
  public final TextView weeklyMsg3;

  @NonNull
  public final LinearLayout weeklySub;

  @NonNull
  public final LinearLayout yearlySub;

  @NonNull
  public final TextView yearlySubPrice;

  /**
   * Arguments arrive in the same order bind passes them. Many share a type, such as eight Views
   * and nine TextViews, so swapping two of them would still compile but bind the wrong views to
   * the fields.
   */
  private ActivityPremiumBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout allSubInfo, @NonNull ImageView close, @NonNull ImageView img,
      @NonNull LinearLayout monthlySub, @NonNull TextView monthlySubPrice,
      @NonNull ImageView premiumAd, @NonNull ImageView premiumDiamond,
      @NonNull TextView premiumInfo, @NonNull ImageView premiumLimitless,
      @NonNull ImageView premiumUnlock, @NonNull TextView subTag, @NonNull TextView subscribe,
      @NonNull TextView title, @NonNull View view1, @NonNull View view2, @NonNull View view3,
      @NonNull View view4, @NonNull View view5, @NonNull View view6, @NonNull View view7,
      @NonNull View view8, @NonNull TextView weeklyMsg1, @NonNull TextView weeklyMsg2,
      @NonNull TextView weeklyMsg3, @NonNull LinearLayout weeklySub,
      @NonNull LinearLayout yearlySub, @NonNull TextView yearlySubPrice) {
    this.rootView = rootView;
    this.allSubInfo = allSubInfo;
    this.close = close;
    this.img = img;
    this.monthlySub = monthlySub;
    this.monthlySubPrice = monthlySubPrice;
    this.premiumAd = premiumAd;
    this.premiumDiamond = premiumDiamond;
    this.premiumInfo = premiumInfo;
    this.premiumLimitless = premiumLimitless;
    this.premiumUnlock = premiumUnlock;
    this.subTag = subTag;
    this.subscribe = subscribe;
    this.title = title;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
    this.view6 = view6;
    this.view7 = view7;
    this.view8 = view8;
    this.weeklyMsg1 = weeklyMsg1;
    this.weeklyMsg2 = weeklyMsg2;
    this.weeklyMsg3 = weeklyMsg3;
    this.weeklySub = weeklySub;
    this.yearlySub = yearlySub;
    this.yearlySubPrice = yearlySubPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, without parent layout params. The caller must attach getRoot itself, for
    // example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's root instead of the
    // parent, while the parent still shapes the root's layout params. addView below then attaches
    // it, and that call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPremiumBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Labelled block: a break jumps past the return to the error path with id still set to the
    // lookup that failed.
    missingId: {
      // Lookups run in a fixed order. When several views are absent, only the first in this
      // sequence is reported. For example, if both close and title are missing, close is named.
      id = R.id.all_sub_info;
      LinearLayout allSubInfo = rootView.findViewById(R.id.all_sub_info);
      if (allSubInfo == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = rootView.findViewById(R.id.close);
      if (close == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = rootView.findViewById(R.id.img);
      if (img == null) {
        break missingId;
      }

      id = R.id.monthly_sub;
      LinearLayout monthlySub = rootView.findViewById(R.id.monthly_sub);
      if (monthlySub == null) {
        break missingId;
      }

      id = R.id.monthly_sub_price;
      TextView monthlySubPrice = rootView.findViewById(R.id.monthly_sub_price);
      if (monthlySubPrice == null) {
        break missingId;
      }

      id = R.id.premium_ad;
      ImageView premiumAd = rootView.findViewById(R.id.premium_ad);
      if (premiumAd == null) {
        break missingId;
      }

      id = R.id.premium_diamond;
      ImageView premiumDiamond = rootView.findViewById(R.id.premium_diamond);
      if (premiumDiamond == null) {
        break missingId;
      }

      id = R.id.premium_info;
      TextView premiumInfo = rootView.findViewById(R.id.premium_info);
      if (premiumInfo == null) {
        break missingId;
      }

      id = R.id.premium_limitless;
      ImageView premiumLimitless = rootView.findViewById(R.id.premium_limitless);
      if (premiumLimitless == null) {
        break missingId;
      }

      id = R.id.premium_unlock;
      ImageView premiumUnlock = rootView.findViewById(R.id.premium_unlock);
      if (premiumUnlock == null) {
        break missingId;
      }

      id = R.id.sub_tag;
      TextView subTag = rootView.findViewById(R.id.sub_tag);
      if (subTag == null) {
        break missingId;
      }

      // sub_tag and subscribe are distinct IDs, both read as TextViews.
      id = R.id.subscribe;
      TextView subscribe = rootView.findViewById(R.id.subscribe);
      if (subscribe == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      // These eight lookups ask only for View, so they fail only when the ID is absent, never
      // because of the widget's class.
      id = R.id.view1;
      View view1 = rootView.findViewById(R.id.view1);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = rootView.findViewById(R.id.view2);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = rootView.findViewById(R.id.view3);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = rootView.findViewById(R.id.view4);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.view5;
      View view5 = rootView.findViewById(R.id.view5);
      if (view5 == null) {
        break missingId;
      }

      id = R.id.view6;
      View view6 = rootView.findViewById(R.id.view6);
      if (view6 == null) {
        break missingId;
      }

      id = R.id.view7;
      View view7 = rootView.findViewById(R.id.view7);
      if (view7 == null) {
        break missingId;
      }

      id = R.id.view8;
      View view8 = rootView.findViewById(R.id.view8);
      if (view8 == null) {
        break missingId;
      }

      // Each of the three weekly messages is checked on its own. A layout that lacks only
      // weekly_msg3 still reaches the error path.
      id = R.id.weekly_msg1;
      TextView weeklyMsg1 = rootView.findViewById(R.id.weekly_msg1);
      if (weeklyMsg1 == null) {
        break missingId;
      }

      id = R.id.weekly_msg2;
      TextView weeklyMsg2 = rootView.findViewById(R.id.weekly_msg2);
      if (weeklyMsg2 == null) {
        break missingId;
      }

      id = R.id.weekly_msg3;
      TextView weeklyMsg3 = rootView.findViewById(R.id.weekly_msg3);
      if (weeklyMsg3 == null) {
        break missingId;
      }

      id = R.id.weekly_sub;
      LinearLayout weeklySub = rootView.findViewById(R.id.weekly_sub);
      if (weeklySub == null) {
        break missingId;
      }

      id = R.id.yearly_sub;
      LinearLayout yearlySub = rootView.findViewById(R.id.yearly_sub);
      if (yearlySub == null) {
        break missingId;
      }

      id = R.id.yearly_sub_price;
      TextView yearlySubPrice = rootView.findViewById(R.id.yearly_sub_price);
      if (yearlySubPrice == null) {
        break missingId;
      }

      // Reached only after all 27 lookups succeeded. The root is cast here, after the children, so
      // a wrong root type surfaces only once every child has been found.
      return new ActivityPremiumBinding((ConstraintLayout) rootView, allSubInfo, close, img,
          monthlySub, monthlySubPrice, premiumAd, premiumDiamond, premiumInfo, premiumLimitless,
          premiumUnlock, subTag, subscribe, title, view1, view2, view3, view4, view5, view6, view7,
          view8, weeklyMsg1, weeklyMsg2, weeklyMsg3, weeklySub, yearlySub, yearlySubPrice);
    }
    // If subscribe were absent, the message would read "Missing required view with ID: " followed
    // by the resource name ending in id/subscribe.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
