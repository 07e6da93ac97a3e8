/*
 * Gives typed access to the views of the dialog_continue layout. inflate builds the tree from that
 * layout and bind looks up seven child views by ID below a ConstraintLayout root. These are five
 * AppCompatImageViews, an AppCompatTextView and a LinearLayout. The first lookup that returns null
 * makes bind throw a NullPointerException naming that ID. Otherwise the views go to the private
 * constructor and stay fixed for the life of the binding.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class DialogContinueBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The AppCompat widget types mean the views under these IDs must be AppCompat classes or
   * subclasses. A plain ImageView or TextView there would fail the assignment in bind with a
   * ClassCastException.
   */
  @NonNull
  public final AppCompatImageView btnIcon;

  @NonNull
  public final AppCompatTextView btnText;

  /**
   * The shared R.id.close, read here as an AppCompatImageView rather than the CardView or
   * ImageView used by other bindings.
   */
  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final LinearLayout continueWork;

  @NonNull
  public final AppCompatImageView delete;

  @NonNull
  public final AppCompatImageView newOne;

  @NonNull
  public final AppCompatImageView preview;

  /**
   * btnIcon, close, delete, newOne and preview share one type, so their order here must match
   * bind's call. Otherwise fields would silently hold the wrong views.
   */
  private DialogContinueBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnIcon, @NonNull AppCompatTextView btnText,
      @NonNull AppCompatImageView close, @NonNull LinearLayout continueWork,
      @NonNull AppCompatImageView delete, @NonNull AppCompatImageView newOne,
      @NonNull AppCompatImageView preview) {
    this.rootView = rootView;
    this.btnIcon = btnIcon;
    this.btnText = btnText;
    this.close = close;
    this.continueWork = continueWork;
    this.delete = delete;
    this.newOne = newOne;
    this.preview = preview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContinueBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached. The caller attaches the root, for example as a dialog's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContinueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is this layout's root. Attaching is left
    // to addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_continue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContinueBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in this fixed order and stop at the first null. If continue_work and preview are
    // both absent, continue_work is reported.
    missingId: {
      id = R.id.btn_icon;
      AppCompatImageView btnIcon = rootView.findViewById(R.id.btn_icon);
      if (btnIcon == null) {
        break missingId;
      }

      // btn_text is read as an AppCompatTextView here but as a TextView by the music unlock
      // binding. Each binding casts only within its own layout.
      id = R.id.btn_text;
      AppCompatTextView btnText = rootView.findViewById(R.id.btn_text);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageView close = rootView.findViewById(R.id.close);
      if (close == null) {
        break missingId;
      }

      id = R.id.continue_work;
      LinearLayout continueWork = rootView.findViewById(R.id.continue_work);
      if (continueWork == null) {
        break missingId;
      }

      id = R.id.delete;
      AppCompatImageView delete = rootView.findViewById(R.id.delete);
      if (delete == null) {
        break missingId;
      }

      id = R.id.new_one;
      AppCompatImageView newOne = rootView.findViewById(R.id.new_one);
      if (newOne == null) {
        break missingId;
      }

      id = R.id.preview;
      AppCompatImageView preview = rootView.findViewById(R.id.preview);
      if (preview == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned views. The root must be a ConstraintLayout
      // or this cast fails.
      return new DialogContinueBinding((ConstraintLayout) rootView, btnIcon, btnText, close,
          continueWork, delete, newOne, preview);
    }
    // The message gives the missing view's resource name rather than its integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
