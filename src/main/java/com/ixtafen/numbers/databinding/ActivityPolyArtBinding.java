/*
 * Binds the activity_poly_art layout: the root ConstraintLayout plus eight child views found by
 * id, including the poly RecyclerView, a Lottie animation and several cards. One further field,
 * polyLayoutRoot, is not looked up at all but is the root itself. Inflation always ends in bind,
 * which checks each child in a fixed order and builds the instance only when all are present. A
 * missing child aborts with a NullPointerException naming its resource, so any layout change must
 * keep every listed id and the expected view types.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.numbers.R;
import com.ixtafen.poly.ui.view.PolyRecyclerView;

public final class ActivityPolyArtBinding implements ViewBinding {
  /**
   * Exposed by getRoot and held again as polyLayoutRoot; both refer to the same view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView back;

  @NonNull
  public final CardView done;

  @NonNull
  public final LottieAnimationView finishLottie;

  /**
   * Not searched by id: bind fills it with the root view itself, so it can never be reported
   * missing.
   */
  @NonNull
  public final ConstraintLayout polyLayoutRoot;

  /**
   * The lookup of poly_recycler_view is cast to this custom class, so the layout must declare that
   * exact type there.
   */
  @NonNull
  public final PolyRecyclerView polyRecyclerView;

  @NonNull
  public final CardView setting;

  @NonNull
  public final CardView thnCard;

  @NonNull
  public final CardView tip;

  @NonNull
  public final TextView tipTip;

  private ActivityPolyArtBinding(@NonNull ConstraintLayout rootView, @NonNull CardView back,
      @NonNull CardView done, @NonNull LottieAnimationView finishLottie,
      @NonNull ConstraintLayout polyLayoutRoot, @NonNull PolyRecyclerView polyRecyclerView,
      @NonNull CardView setting, @NonNull CardView thnCard, @NonNull CardView tip,
      @NonNull TextView tipTip) {
    this.rootView = rootView;
    this.back = back;
    this.done = done;
    this.finishLottie = finishLottie;
    this.polyLayoutRoot = polyLayoutRoot;
    this.polyRecyclerView = polyRecyclerView;
    this.setting = setting;
    this.thnCard = thnCard;
    this.tip = tip;
    this.tipTip = tipTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPolyArtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPolyArtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so bind receives the layout root; the parent, if any, only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.activity_poly_art, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true with a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPolyArtBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.back;
      CardView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.done;
      CardView done = rootView.findViewById(id);
      if (done == null) {
        break missingId;
      }

      id = R.id.finish_lottie;
      LottieAnimationView finishLottie = rootView.findViewById(id);
      if (finishLottie == null) {
        break missingId;
      }

      // The root is reused instead of searched for, and this cast throws ClassCastException before
      // the remaining lookups if the root is not a ConstraintLayout.
      ConstraintLayout polyLayoutRoot = (ConstraintLayout) rootView;

      id = R.id.poly_recycler_view;
      PolyRecyclerView polyRecyclerView = rootView.findViewById(id);
      if (polyRecyclerView == null) {
        break missingId;
      }

      id = R.id.setting;
      CardView setting = rootView.findViewById(id);
      if (setting == null) {
        break missingId;
      }

      id = R.id.thn_card;
      CardView thnCard = rootView.findViewById(id);
      if (thnCard == null) {
        break missingId;
      }

      id = R.id.tip;
      CardView tip = rootView.findViewById(id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.tip_tip;
      TextView tipTip = rootView.findViewById(id);
      if (tipTip == null) {
        break missingId;
      }

      // rootView and polyLayoutRoot are passed as the same object, so both fields alias one view.
      return new ActivityPolyArtBinding((ConstraintLayout) rootView, back, done, finishLottie,
          polyLayoutRoot, polyRecyclerView, setting, thnCard, tip, tipTip);
    }
    // id names the first failed lookup, for example thn_card when back, done, finish_lottie,
    // poly_recycler_view and setting were all found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
