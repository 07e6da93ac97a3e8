/*
 * Binds the works screen layout: a ConstraintLayout root with a list and an empty-state made of an
 * image, a message and a start text. The inflate overloads inflate the layout and pass the root to
 * bind, which finds the five children by id and constructs the instance only when every one is
 * present. A missing id ends in a NullPointerException carrying that id's resource name.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class FragmentWorksBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group draws nothing itself; setting its visibility changes the visibility
   * of the views it references, so it can show or hide the empty state as one unit.
   */
  @NonNull
  public final Group emptyContent;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView msg;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView workStart;

  private FragmentWorksBinding(@NonNull ConstraintLayout rootView, @NonNull Group emptyContent,
      @NonNull ImageView img, @NonNull TextView msg, @NonNull RecyclerView recyclerView,
      @NonNull TextView workStart) {
    this.rootView = rootView;
    this.emptyContent = emptyContent;
    this.img = img;
    this.msg = msg;
    this.recyclerView = recyclerView;
    this.workStart = workStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Parent supplies layout params only; the root is attached by addView when attachToParent is
   * true, which requires parent to be non-null.
   */
  @NonNull
  public static FragmentWorksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_works, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorksBinding bind(@NonNull View rootView) {
    // Keeps the current id so a break out of the labeled block still knows which lookup failed.
    int id;
    missingId: {
      id = R.id.empty_content;
      Group emptyContent = rootView.findViewById(id);
      if (emptyContent == null) {
        break missingId;
      }

      // The img id is also used in the card item layout; lookups are scoped to rootView, so the
      // two do not collide.
      id = R.id.img;
      ImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.work_start;
      TextView workStart = rootView.findViewById(id);
      if (workStart == null) {
        break missingId;
      }

      // Only reached after all five lookups succeed; rootView must be the ConstraintLayout root
      // for the cast.
      return new FragmentWorksBinding((ConstraintLayout) rootView, emptyContent, img, msg,
          recyclerView, workStart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
