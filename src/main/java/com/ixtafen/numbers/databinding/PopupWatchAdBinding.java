/*
 * Binds the watch-ad popup layout, whose root is a CardView holding a reward count, a reward icon
 * and a circular progress bar. The inflate overloads inflate the layout and call bind, which finds
 * those three children by id; the watchAd field is taken from the root itself instead of being
 * looked up. If any of the three lookups fails, bind throws a NullPointerException naming the
 * missing id.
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
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;
import com.ixtafen.numbers.widget.CircleProgressBar;

public final class PopupWatchAdBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView rewardCount;

  @NonNull
  public final ImageView rewardIcon;

  /**
   * Custom widget type; the binding only holds the reference.
   */
  @NonNull
  public final CircleProgressBar rewardProgress;

  /**
   * Holds the same object that getRoot returns, so changes made through either field affect the
   * one card.
   */
  @NonNull
  public final CardView watchAd;

  private PopupWatchAdBinding(@NonNull CardView rootView, @NonNull TextView rewardCount,
      @NonNull ImageView rewardIcon, @NonNull CircleProgressBar rewardProgress,
      @NonNull CardView watchAd) {
    this.rootView = rootView;
    this.rewardCount = rewardCount;
    this.rewardIcon = rewardIcon;
    this.rewardProgress = rewardProgress;
    this.watchAd = watchAd;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWatchAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because the view is added by an explicit
   * addView call.
   */
  @NonNull
  public static PopupWatchAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_watch_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWatchAdBinding bind(@NonNull View rootView) {
    // Keeps the id being searched so the error message can name it after a failed lookup.
    int id;
    missingId: {
      id = R.id.reward_count;
      TextView rewardCount = rootView.findViewById(id);
      if (rewardCount == null) {
        break missingId;
      }

      id = R.id.reward_icon;
      ImageView rewardIcon = rootView.findViewById(id);
      if (rewardIcon == null) {
        break missingId;
      }

      id = R.id.reward_progress;
      CircleProgressBar rewardProgress = rootView.findViewById(id);
      if (rewardProgress == null) {
        break missingId;
      }

      // The root card itself is the watch-ad view.
      CardView watchAd = (CardView) rootView;

      // Since watchAd comes from a cast rather than findViewById, it can never trigger the
      // missing-id error; only the three lookups above can, and a rootView that is not a CardView
      // fails at the cast instead.
      return new PopupWatchAdBinding((CardView) rootView, rewardCount, rewardIcon, rewardProgress,
          watchAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
