/*
 * Binds the fragment_explore layout: a title, a tip text, a Lottie view and a RecyclerView under a
 * ConstraintLayout root. inflate builds the tree and hands it to bind, which checks the four ids
 * in order. It returns a binding holding them, or throws naming the first one missing.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.numbers.R;

public final class FragmentExploreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final LottieAnimationView lottie;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tipText;

  private FragmentExploreBinding(@NonNull ConstraintLayout rootView, @NonNull TextView appTitle,
      @NonNull LottieAnimationView lottie, @NonNull RecyclerView recyclerView,
      @NonNull TextView tipText) {
    this.rootView = rootView;
    this.appTitle = appTitle;
    this.lottie = lottie;
    this.recyclerView = recyclerView;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExploreBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand that inflates with no parent and leaves attachment to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExploreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView below attaches on request and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_explore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExploreBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.app_title;
      TextView appTitle = rootView.findViewById(R.id.app_title);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.lottie;
      // R.id.lottie is also used by other layouts, but findViewById searches only this rootView's
      // tree, so the id cannot pick up a view from another screen.
      LottieAnimationView lottie = rootView.findViewById(R.id.lottie);
      if (lottie == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tip_text;
      TextView tipText = rootView.findViewById(R.id.tip_text);
      if (tipText == null) {
        break missingId;
      }

      // ClassCastException results if the root passed to bind is not a ConstraintLayout.
      return new FragmentExploreBinding((ConstraintLayout) rootView, appTitle, lottie, recyclerView,
          tipText);
    }
    // The resource name comes from the last id assigned, which is the first one whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
