/*
 * Holds typed references to the views of the settings screen layout so callers can reach them
 * without repeated lookups. A caller either inflates the layout through an inflate overload or
 * passes an already inflated tree to bind. Both paths end in bind, which finds all 22 child views
 * by id and hands them to the private constructor. Because the constructor is reached only after
 * every lookup has succeeded, each public field is non-null once an instance exists. All fields
 * are final and the instance keeps no other state.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class FragmentSettingBinding implements ViewBinding {
  /**
   * Outermost view of the layout, private so callers get it only through getRoot, typed as the
   * FrameLayout that bind casts it to.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The three tutorial CardView fields are looked up like every other field, so each of their ids
   * must exist in the layout or bind throws.
   */
  @NonNull
  public final CardView colorByNumberTutorial;

  @NonNull
  public final CardView dot2dotTutorial;

  @NonNull
  public final ConstraintLayout feedback;

  @NonNull
  public final AppCompatImageView feedbackIcon;

  @NonNull
  public final AppCompatImageView musicIcon;

  /**
   * Only the reference is held here; any adapter or layout manager for this list has to be set by
   * the caller.
   */
  @NonNull
  public final RecyclerView musicRecycler;

  /**
   * Each SwitchCompat field is paired with an icon field of the same prefix (music, sound, thn,
   * vibrate, watermark), but the two are looked up separately, so removing either id from the
   * layout makes bind fail.
   */
  @NonNull
  public final SwitchCompat musicSwitch;

  @NonNull
  public final ConstraintLayout policy;

  @NonNull
  public final AppCompatImageView policyIcon;

  @NonNull
  public final CardView polyArtTutorial;

  @NonNull
  public final ConstraintLayout rate;

  @NonNull
  public final AppCompatImageView rateIcon;

  @NonNull
  public final AppCompatImageView soundIcon;

  @NonNull
  public final SwitchCompat soundSwitch;

  @NonNull
  public final ConstraintLayout terms;

  @NonNull
  public final AppCompatImageView termsIcon;

  @NonNull
  public final AppCompatImageView thnIcon;

  @NonNull
  public final SwitchCompat thnSwitch;

  @NonNull
  public final AppCompatImageView vibrateIcon;

  @NonNull
  public final SwitchCompat vibrateSwitch;

  @NonNull
  public final AppCompatImageView watermarkIcon;

  @NonNull
  public final SwitchCompat watermarkSwitch;

  /**
   * Private so that bind is the only way to build an instance, which keeps the guarantee that no
   * field is null.
   */
  private FragmentSettingBinding(@NonNull FrameLayout rootView,
      @NonNull CardView colorByNumberTutorial, @NonNull CardView dot2dotTutorial,
      @NonNull ConstraintLayout feedback, @NonNull AppCompatImageView feedbackIcon,
      @NonNull AppCompatImageView musicIcon, @NonNull RecyclerView musicRecycler,
      @NonNull SwitchCompat musicSwitch, @NonNull ConstraintLayout policy,
      @NonNull AppCompatImageView policyIcon, @NonNull CardView polyArtTutorial,
      @NonNull ConstraintLayout rate, @NonNull AppCompatImageView rateIcon,
      @NonNull AppCompatImageView soundIcon, @NonNull SwitchCompat soundSwitch,
      @NonNull ConstraintLayout terms, @NonNull AppCompatImageView termsIcon,
      @NonNull AppCompatImageView thnIcon, @NonNull SwitchCompat thnSwitch,
      @NonNull AppCompatImageView vibrateIcon, @NonNull SwitchCompat vibrateSwitch,
      @NonNull AppCompatImageView watermarkIcon, @NonNull SwitchCompat watermarkSwitch) {
    this.rootView = rootView;
    this.colorByNumberTutorial = colorByNumberTutorial;
    this.dot2dotTutorial = dot2dotTutorial;
    this.feedback = feedback;
    this.feedbackIcon = feedbackIcon;
    this.musicIcon = musicIcon;
    this.musicRecycler = musicRecycler;
    this.musicSwitch = musicSwitch;
    this.policy = policy;
    this.policyIcon = policyIcon;
    this.polyArtTutorial = polyArtTutorial;
    this.rate = rate;
    this.rateIcon = rateIcon;
    this.soundIcon = soundIcon;
    this.soundSwitch = soundSwitch;
    this.terms = terms;
    this.termsIcon = termsIcon;
    this.thnIcon = thnIcon;
    this.thnSwitch = thnSwitch;
    this.vibrateIcon = vibrateIcon;
    this.vibrateSwitch = vibrateSwitch;
    this.watermarkIcon = watermarkIcon;
    this.watermarkSwitch = watermarkSwitch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the inflater has nothing to build layout params from, so the
    // root's layout_ attributes are not applied until it is added to a container.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or the addView call below throws a
   * NullPointerException.
   */
  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the inflater return the layout's own root rather
    // than the parent, which bind needs because it casts that view to FrameLayout; parent is still
    // passed so the root gets matching layout params.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first id that is not found, and ClassCastException if
   * the view passed in is not a FrameLayout.
   */
  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a failed lookup breaks out, it still holds
    // the id that was being searched for.
    int id;
    missingId: {
      id = R.id.color_by_number_tutorial;
      // findViewById searches the given view and all its descendants, so rootView may be the
      // layout root or any ancestor that holds these ids, as long as the final cast still holds.
      CardView colorByNumberTutorial = rootView.findViewById(id);
      if (colorByNumberTutorial == null) {
        break missingId;
      }

      id = R.id.dot2dot_tutorial;
      CardView dot2dotTutorial = rootView.findViewById(id);
      if (dot2dotTutorial == null) {
        break missingId;
      }

      id = R.id.feedback;
      ConstraintLayout feedback = rootView.findViewById(id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.feedback_icon;
      AppCompatImageView feedbackIcon = rootView.findViewById(id);
      if (feedbackIcon == null) {
        break missingId;
      }

      id = R.id.music_icon;
      AppCompatImageView musicIcon = rootView.findViewById(id);
      if (musicIcon == null) {
        break missingId;
      }

      id = R.id.music_recycler;
      RecyclerView musicRecycler = rootView.findViewById(id);
      if (musicRecycler == null) {
        break missingId;
      }

      id = R.id.music_switch;
      SwitchCompat musicSwitch = rootView.findViewById(id);
      if (musicSwitch == null) {
        break missingId;
      }

      id = R.id.policy;
      ConstraintLayout policy = rootView.findViewById(id);
      if (policy == null) {
        break missingId;
      }

      id = R.id.policy_icon;
      AppCompatImageView policyIcon = rootView.findViewById(id);
      if (policyIcon == null) {
        break missingId;
      }

      id = R.id.poly_art_tutorial;
      CardView polyArtTutorial = rootView.findViewById(id);
      if (polyArtTutorial == null) {
        break missingId;
      }

      id = R.id.rate;
      ConstraintLayout rate = rootView.findViewById(id);
      if (rate == null) {
        break missingId;
      }

      id = R.id.rate_icon;
      AppCompatImageView rateIcon = rootView.findViewById(id);
      if (rateIcon == null) {
        break missingId;
      }

      id = R.id.sound_icon;
      AppCompatImageView soundIcon = rootView.findViewById(id);
      if (soundIcon == null) {
        break missingId;
      }

      id = R.id.sound_switch;
      SwitchCompat soundSwitch = rootView.findViewById(id);
      if (soundSwitch == null) {
        break missingId;
      }

      id = R.id.terms;
      ConstraintLayout terms = rootView.findViewById(id);
      if (terms == null) {
        break missingId;
      }

      id = R.id.terms_icon;
      AppCompatImageView termsIcon = rootView.findViewById(id);
      if (termsIcon == null) {
        break missingId;
      }

      id = R.id.thn_icon;
      AppCompatImageView thnIcon = rootView.findViewById(id);
      if (thnIcon == null) {
        break missingId;
      }

      id = R.id.thn_switch;
      SwitchCompat thnSwitch = rootView.findViewById(id);
      if (thnSwitch == null) {
        break missingId;
      }

      id = R.id.vibrate_icon;
      AppCompatImageView vibrateIcon = rootView.findViewById(id);
      if (vibrateIcon == null) {
        break missingId;
      }

      id = R.id.vibrate_switch;
      SwitchCompat vibrateSwitch = rootView.findViewById(id);
      if (vibrateSwitch == null) {
        break missingId;
      }

      id = R.id.watermark_icon;
      AppCompatImageView watermarkIcon = rootView.findViewById(id);
      if (watermarkIcon == null) {
        break missingId;
      }

      id = R.id.watermark_switch;
      SwitchCompat watermarkSwitch = rootView.findViewById(id);
      if (watermarkSwitch == null) {
        break missingId;
      }

      // Reached only when all 22 lookups returned non-null; the cast fails if rootView is not the
      // FrameLayout root.
      return new FragmentSettingBinding((FrameLayout) rootView, colorByNumberTutorial,
          dot2dotTutorial, feedback, feedbackIcon, musicIcon, musicRecycler, musicSwitch, policy,
          policyIcon, polyArtTutorial, rate, rateIcon, soundIcon, soundSwitch, terms, termsIcon,
          thnIcon, thnSwitch, vibrateIcon, vibrateSwitch, watermarkIcon, watermarkSwitch);
    }
    // The resource name gives a readable message; for example, a missing thn_switch yields
    // "Missing required view with ID: <package>:id/thn_switch".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
