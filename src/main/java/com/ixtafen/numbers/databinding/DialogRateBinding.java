/*
 * Gives typed access to the four child views of the dialog_rate layout. inflate creates the tree
 * and passes its root to bind. bind checks feedback, img, msg and rate in that order. It either
 * builds one binding that holds them with the ConstraintLayout root, or throws naming the first
 * view it could not find.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class DialogRateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView feedback;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView rate;

  private DialogRateBinding(@NonNull ConstraintLayout rootView, @NonNull TextView feedback,
      @NonNull ImageView img, @NonNull TextView msg, @NonNull TextView rate) {
    this.rootView = rootView;
    this.feedback = feedback;
    this.img = img;
    this.msg = msg;
    this.rate = rate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attachment; the caller places getRoot wherever it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching, then adding the root only on request, keeps the parent's layout
    // params while letting the caller decide attachment; attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.feedback;
      // findViewById searches rootView and its descendants, so a feedback view nested at any depth
      // is found, but a view outside this tree is not.
      TextView feedback = rootView.findViewById(R.id.feedback);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = rootView.findViewById(R.id.img);
      if (img == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(R.id.msg);
      if (msg == null) {
        break missingId;
      }

      id = R.id.rate;
      TextView rate = rootView.findViewById(R.id.rate);
      if (rate == null) {
        break missingId;
      }

      // ClassCastException results if the root passed in is not a ConstraintLayout.
      return new DialogRateBinding((ConstraintLayout) rootView, feedback, img, msg, rate);
    }
    // getResourceName turns the failing id into its package-qualified resource name, so the
    // message reads as a layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
