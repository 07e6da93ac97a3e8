/*
 * Binds the dialog_prop layout to typed fields. inflate builds the view tree from the layout and
 * hands its root to bind, or a caller passes an already inflated root to bind directly. bind looks
 * up six child views by id in field order and stops at the first one that is absent, throwing an
 * exception that names it. Otherwise it wraps the six views with the ConstraintLayout root in one
 * instance whose fields never change. Callers then reach the views through the public fields and
 * place getRoot in a dialog or parent.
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

public final class DialogPropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout ad;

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

  private DialogPropBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout ad,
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
  public static DialogPropBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout attributes are resolved against it, but attachment
    // is left to the addView call below; when attachToParent is true, parent must be non-null or
    // that call throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_prop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPropBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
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

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, so bind
      // must receive the top view of dialog_prop itself, not one of its children.
      return new DialogPropBinding((ConstraintLayout) rootView, ad, btnText, close, img, msg,
          premium);
    }
    // id still holds the lookup that failed, so the message names the first missing view, for
    // example a name ending in id/btn_text when ad was found but btn_text was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
