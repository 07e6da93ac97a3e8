/*
 * Wraps the views of the activity_color_by_number layout as typed, non-null fields, so callers
 * avoid repeated findViewById lookups. inflate builds the layout and passes its root to bind. bind
 * looks up each required view and either returns a binding holding all of them or throws, naming
 * the first id it could not find. The root view must be a ConstraintLayout, because bind casts it
 * before storing it as the value getRoot returns.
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
import com.ixtafen.numbers.module.colorbynumber.ColorRecyclerView;
import com.norsalix.coloring.view.ColorByNumberView;
import com.norsalix.coloring.view.ColorMapView;

public final class ActivityColorByNumberBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, the one method the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView back;

  @NonNull
  public final CardView bomb;

  @NonNull
  public final TextView bombTip;

  @NonNull
  public final CardView bucket;

  @NonNull
  public final TextView bucketTip;

  @NonNull
  public final ColorByNumberView colorByNumberView;

  @NonNull
  public final ColorRecyclerView colorRecycler;

  @NonNull
  public final CardView done;

  @NonNull
  public final LottieAnimationView finishLottie;

  @NonNull
  public final CardView setting;

  @NonNull
  public final CardView thnCard;

  @NonNull
  public final ColorMapView thnMap;

  private ActivityColorByNumberBinding(@NonNull ConstraintLayout rootView, @NonNull CardView back,
      @NonNull CardView bomb, @NonNull TextView bombTip, @NonNull CardView bucket,
      @NonNull TextView bucketTip, @NonNull ColorByNumberView colorByNumberView,
      @NonNull ColorRecyclerView colorRecycler, @NonNull CardView done,
      @NonNull LottieAnimationView finishLottie, @NonNull CardView setting,
      @NonNull CardView thnCard, @NonNull ColorMapView thnMap) {
    this.rootView = rootView;
    this.back = back;
    this.bomb = bomb;
    this.bombTip = bombTip;
    this.bucket = bucket;
    this.bucketTip = bucketTip;
    this.colorByNumberView = colorByNumberView;
    this.colorRecycler = colorRecycler;
    this.done = done;
    this.finishLottie = finishLottie;
    this.setting = setting;
    this.thnCard = thnCard;
    this.thnMap = thnMap;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColorByNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the layout root's XML layout parameters are not resolved against any
    // container, and nothing gets attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColorByNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the call return the layout's own root rather than parent, while parent
    // still supplies the layout parameters; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_color_by_number, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityColorByNumberBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be named in the exception.
    int id;
    // Labeled block: a failed lookup breaks out past the return to the exception below, and id
    // still holds the id that failed.
    missingId: {
      id = R.id.back;
      // findViewById searches rootView and all its descendants, so each view may sit at any depth
      // in the layout.
      CardView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bomb;
      CardView bomb = rootView.findViewById(id);
      if (bomb == null) {
        break missingId;
      }

      id = R.id.bomb_tip;
      TextView bombTip = rootView.findViewById(id);
      if (bombTip == null) {
        break missingId;
      }

      id = R.id.bucket;
      CardView bucket = rootView.findViewById(id);
      if (bucket == null) {
        break missingId;
      }

      id = R.id.bucket_tip;
      TextView bucketTip = rootView.findViewById(id);
      if (bucketTip == null) {
        break missingId;
      }

      id = R.id.color_by_number_view;
      ColorByNumberView colorByNumberView = rootView.findViewById(id);
      if (colorByNumberView == null) {
        break missingId;
      }

      id = R.id.color_recycler;
      ColorRecyclerView colorRecycler = rootView.findViewById(id);
      if (colorRecycler == null) {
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

      id = R.id.thn_map;
      ColorMapView thnMap = rootView.findViewById(id);
      if (thnMap == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view; the cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ActivityColorByNumberBinding((ConstraintLayout) rootView, back, bomb, bombTip,
          bucket, bucketTip, colorByNumberView, colorRecycler, done, finishLottie, setting, thnCard,
          thnMap);
    }
    // Converts the numeric id into its package:type/name resource name, so the message names the
    // view instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
