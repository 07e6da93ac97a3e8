/*
 * Binds the dialog_share_progress layout, which pairs a Lottie animation view with the app's own
 * ProgressShareView and a text label. inflate builds the tree and passes the root to bind. bind
 * looks up the three views in order and, if all exist, returns one binding holding them and the
 * ConstraintLayout root. A missing view ends the lookup with an exception naming it.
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

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.numbers.R;
import com.ixtafen.numbers.widget.ProgressShareView;

public final class DialogShareProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView lottie;

  /**
   * Typed as the app's ProgressShareView rather than a framework widget, so the layout must
   * declare that class under id progress.
   */
  @NonNull
  public final ProgressShareView progress;

  @NonNull
  public final TextView progressText;

  private DialogShareProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView lottie, @NonNull ProgressShareView progress,
      @NonNull TextView progressText) {
    this.rootView = rootView;
    this.lottie = lottie;
    this.progress = progress;
    this.progressText = progressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching; the following addView attaches only
    // when asked and fails on a null parent.
    View root = inflater.inflate(R.layout.dialog_share_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareProgressBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.lottie;
      LottieAnimationView lottie = rootView.findViewById(R.id.lottie);
      if (lottie == null) {
        break missingId;
      }

      id = R.id.progress;
      // If the view with id progress is not a ProgressShareView, the assignment throws
      // ClassCastException before the null check runs.
      ProgressShareView progress = rootView.findViewById(R.id.progress);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = rootView.findViewById(R.id.progress_text);
      if (progressText == null) {
        break missingId;
      }

      // The cast to ConstraintLayout fails with ClassCastException when the root comes from a
      // different layout.
      return new DialogShareProgressBinding((ConstraintLayout) rootView, lottie, progress,
          progressText);
    }
    // The exception message carries the resource name of whichever of lottie, progress or
    // progress_text was looked up last, which is the one that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
