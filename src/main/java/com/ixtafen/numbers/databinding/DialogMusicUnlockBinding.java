/*
 * Gives typed access to the views of the dialog_music_unlock layout. inflate builds the tree and
 * bind looks up six child views by ID below a ConstraintLayout root: two LinearLayouts, two
 * TextViews and two ImageViews. The first lookup that returns null makes bind throw a
 * NullPointerException naming that ID. Otherwise the views and the root go to the private
 * constructor, which fixes them for the life of the binding.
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

public final class DialogMusicUnlockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ad and premium are LinearLayouts, so callers can treat them as view groups without a cast.
   */
  @NonNull
  public final LinearLayout ad;

  /**
   * Read as a plain TextView. Any TextView subclass under btn_text, such as an AppCompat one, also
   * passes.
   */
  @NonNull
  public final TextView btnText;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView msg;

  @NonNull
  public final LinearLayout premium;

  /**
   * ad and premium share a type, as do btnText and msg and close and img. The argument order must
   * match bind's call or fields would hold the wrong views.
   */
  private DialogMusicUnlockBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout ad,
      @NonNull TextView btnText, @NonNull ImageView close, @NonNull ImageView img,
      @NonNull TextView msg, @NonNull LinearLayout premium) {
    this.rootView = rootView;
    this.ad = ad;
    this.btnText = btnText;
    this.close = close;
    this.img = img;
    this.msg = msg;
    this.premium = premium;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMusicUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the view detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMusicUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the inflater returns this layout's root. addView below
    // attaches it and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_music_unlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMusicUnlockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Checked in this order. If both ad and premium are absent, ad is named because its lookup
    // comes first.
    missingId: {
      id = R.id.ad;
      LinearLayout ad = rootView.findViewById(R.id.ad);
      if (ad == null) {
        break missingId;
      }

      id = R.id.btn_text;
      TextView btnText = rootView.findViewById(R.id.btn_text);
      if (btnText == null) {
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

      id = R.id.msg;
      TextView msg = rootView.findViewById(R.id.msg);
      if (msg == null) {
        break missingId;
      }

      id = R.id.premium;
      LinearLayout premium = rootView.findViewById(R.id.premium);
      if (premium == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The root cast throws a ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new DialogMusicUnlockBinding((ConstraintLayout) rootView, ad, btnText, close, img, msg,
          premium);
    }
    // Turns the integer ID into its resource name so the exception says which entry was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
