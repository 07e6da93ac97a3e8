/*
 * Gives typed access to the views of the dialog_ad_loading layout, whose root is a LinearLayout.
 * bind looks up a TextView and a LottieAnimationView by ID and throws a NullPointerException
 * naming the first ID it cannot find. The results, with the root, are fixed in the private
 * constructor.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.numbers.R;

public final class DialogAdLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView countdown;

  /**
   * LottieAnimationView comes from the Lottie library. The view under lottie_loading must be that
   * class or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final LottieAnimationView lottieLoading;

  private DialogAdLoadingBinding(@NonNull LinearLayout rootView, @NonNull TextView countdown,
      @NonNull LottieAnimationView lottieLoading) {
    this.rootView = rootView;
    this.countdown = countdown;
    this.lottieLoading = lottieLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the dialog view detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns this layout's root because attachToRoot is false. addView attaches it
    // only when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_ad_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdLoadingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // countdown is checked before lottie_loading. If both are absent, the exception names
    // countdown.
    missingId: {
      id = R.id.countdown;
      TextView countdown = rootView.findViewById(R.id.countdown);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.lottie_loading;
      LottieAnimationView lottieLoading = rootView.findViewById(R.id.lottie_loading);
      if (lottieLoading == null) {
        break missingId;
      }

      // Reached only after both lookups succeed. The root must be a LinearLayout, or this cast
      // throws a ClassCastException.
      return new DialogAdLoadingBinding((LinearLayout) rootView, countdown, lottieLoading);
    }
    // Turns the failed integer ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
