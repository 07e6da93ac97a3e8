/*
 * Binds the activity_splash layout, whose root is itself a TextureView, so bind does no child
 * lookups and both stored references point to the same view.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final TextureView rootView;

  /**
   * The same object as rootView, exposed as a public field with the TextureView type.
   */
  @NonNull
  public final TextureView texture;

  private ActivitySplashBinding(@NonNull TextureView rootView, @NonNull TextureView texture) {
    this.rootView = rootView;
    this.texture = texture;
  }

  @Override
  @NonNull
  public TextureView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the view detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated TextureView itself because attachToRoot is false. addView then needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-ID path, so a null root is rejected here with the
    // message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException if the passed view is not a TextureView. The same view fills
    // both constructor arguments.
    TextureView texture = (TextureView) rootView;
    return new ActivitySplashBinding((TextureView) rootView, texture);
  }
}
