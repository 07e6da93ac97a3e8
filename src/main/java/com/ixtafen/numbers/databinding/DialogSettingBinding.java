/*
 * Maps the dialog_setting layout onto eleven typed fields around a LinearLayout root. The fields
 * are a close button, a title, a RecyclerView, and four icon and SwitchCompat pairs named music,
 * sound, thn and vibrate. inflate builds the tree and delegates to bind, which checks each id in
 * field order and throws on the first one it cannot find. The constructor is private and called
 * only from bind, so every binding reflects a tree in which all eleven views were present when it
 * was bound.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class DialogSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final AppCompatImageView musicIcon;

  /**
   * Held as found; nothing in this binding sets an adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView musicRecycler;

  /**
   * Each of the four switches is paired with the icon declared just before it; the binding only
   * exposes them and registers no listeners.
   */
  @NonNull
  public final SwitchCompat musicSwitch;

  @NonNull
  public final AppCompatImageView soundIcon;

  @NonNull
  public final SwitchCompat soundSwitch;

  @NonNull
  public final AppCompatImageView thnIcon;

  @NonNull
  public final SwitchCompat thnSwitch;

  @NonNull
  public final TextView title;

  @NonNull
  public final AppCompatImageView vibrateIcon;

  @NonNull
  public final SwitchCompat vibrateSwitch;

  private DialogSettingBinding(@NonNull LinearLayout rootView, @NonNull ImageView close,
      @NonNull AppCompatImageView musicIcon, @NonNull RecyclerView musicRecycler,
      @NonNull SwitchCompat musicSwitch, @NonNull AppCompatImageView soundIcon,
      @NonNull SwitchCompat soundSwitch, @NonNull AppCompatImageView thnIcon,
      @NonNull SwitchCompat thnSwitch, @NonNull TextView title,
      @NonNull AppCompatImageView vibrateIcon, @NonNull SwitchCompat vibrateSwitch) {
    this.rootView = rootView;
    this.close = close;
    this.musicIcon = musicIcon;
    this.musicRecycler = musicRecycler;
    this.musicSwitch = musicSwitch;
    this.soundIcon = soundIcon;
    this.soundSwitch = soundSwitch;
    this.thnIcon = thnIcon;
    this.thnSwitch = thnSwitch;
    this.title = title;
    this.vibrateIcon = vibrateIcon;
    this.vibrateSwitch = vibrateSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout attributes resolve against it; attachment happens only
    // through the addView below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.close;
      ImageView close = rootView.findViewById(R.id.close);
      if (close == null) {
        break missingId;
      }

      id = R.id.music_icon;
      AppCompatImageView musicIcon = rootView.findViewById(R.id.music_icon);
      if (musicIcon == null) {
        break missingId;
      }

      id = R.id.music_recycler;
      RecyclerView musicRecycler = rootView.findViewById(R.id.music_recycler);
      if (musicRecycler == null) {
        break missingId;
      }

      id = R.id.music_switch;
      // If the view with id music_switch is some other class, the assignment to SwitchCompat
      // throws ClassCastException instead of reaching the null check.
      SwitchCompat musicSwitch = rootView.findViewById(R.id.music_switch);
      if (musicSwitch == null) {
        break missingId;
      }

      id = R.id.sound_icon;
      AppCompatImageView soundIcon = rootView.findViewById(R.id.sound_icon);
      if (soundIcon == null) {
        break missingId;
      }

      id = R.id.sound_switch;
      SwitchCompat soundSwitch = rootView.findViewById(R.id.sound_switch);
      if (soundSwitch == null) {
        break missingId;
      }

      id = R.id.thn_icon;
      AppCompatImageView thnIcon = rootView.findViewById(R.id.thn_icon);
      if (thnIcon == null) {
        break missingId;
      }

      id = R.id.thn_switch;
      SwitchCompat thnSwitch = rootView.findViewById(R.id.thn_switch);
      if (thnSwitch == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      id = R.id.vibrate_icon;
      AppCompatImageView vibrateIcon = rootView.findViewById(R.id.vibrate_icon);
      if (vibrateIcon == null) {
        break missingId;
      }

      id = R.id.vibrate_switch;
      SwitchCompat vibrateSwitch = rootView.findViewById(R.id.vibrate_switch);
      if (vibrateSwitch == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if bind is handed any root other than
      // the top view of dialog_setting.
      return new DialogSettingBinding((LinearLayout) rootView, close, musicIcon, musicRecycler,
          musicSwitch, soundIcon, soundSwitch, thnIcon, thnSwitch, title, vibrateIcon,
          vibrateSwitch);
    }
    // Because id is reassigned before each lookup, the name reported is that of the first missing
    // view; for example, if close and music_icon exist but music_recycler does not, the message
    // ends in id/music_recycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
