/*
 * Binds the card item layout, whose root is a CardView containing a Lottie animation, an image, a
 * new tag image and a type label. The inflate overloads inflate the layout and delegate to bind,
 * which finds the four children by id and builds the instance only if all are present. If one is
 * absent, bind throws a NullPointerException naming it.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.numbers.R;

public final class ItemCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * A LottieAnimationView despite the name; this binding only holds it, and starting or stopping
   * the animation is left to the caller.
   */
  @NonNull
  public final LottieAnimationView collection;

  @NonNull
  public final AppCompatImageView img;

  @NonNull
  public final ImageView newTag;

  @NonNull
  public final TextView typeText;

  private ItemCardBinding(@NonNull CardView rootView, @NonNull LottieAnimationView collection,
      @NonNull AppCompatImageView img, @NonNull ImageView newTag, @NonNull TextView typeText) {
    this.rootView = rootView;
    this.collection = collection;
    this.img = img;
    this.newTag = newTag;
    this.typeText = typeText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the list's parent with attachToParent false gives the card correct layout params
   * without adding it, leaving the container to add the view itself.
   */
  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardBinding bind(@NonNull View rootView) {
    // Carries the id being searched so the failure message can name it after the block exits.
    int id;
    missingId: {
      id = R.id.collection;
      LottieAnimationView collection = rootView.findViewById(id);
      if (collection == null) {
        break missingId;
      }

      id = R.id.img;
      AppCompatImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.new_tag;
      ImageView newTag = rootView.findViewById(id);
      if (newTag == null) {
        break missingId;
      }

      id = R.id.type_text;
      TextView typeText = rootView.findViewById(id);
      if (typeText == null) {
        break missingId;
      }

      // The cast needs rootView to be the CardView root of this layout, otherwise a
      // ClassCastException is thrown.
      return new ItemCardBinding((CardView) rootView, collection, img, newTag, typeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
