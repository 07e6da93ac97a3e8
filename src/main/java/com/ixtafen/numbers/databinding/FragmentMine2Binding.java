/*
 * Binds the fragment_mine2 layout under a ConstraintLayout root. It exposes a LinearLayout named
 * emptyContent, a title, a RecyclerView named workRecycler and a TextView named workStart. inflate
 * builds the tree and delegates to bind, which checks the four ids in order. bind returns one
 * binding when all are present and otherwise throws naming the missing view.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class FragmentMine2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A LinearLayout here, unlike the Group bound to the same id in FragmentCollectionBinding, so
   * its visibility covers only its own children.
   */
  @NonNull
  public final LinearLayout emptyContent;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView workRecycler;

  @NonNull
  public final TextView workStart;

  private FragmentMine2Binding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout emptyContent, @NonNull TextView title,
      @NonNull RecyclerView workRecycler, @NonNull TextView workStart) {
    this.rootView = rootView;
    this.emptyContent = emptyContent;
    this.title = title;
    this.workRecycler = workRecycler;
    this.workStart = workStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMine2Binding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand that inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMine2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; addView below attaches when asked and throws if
    // the parent is null.
    View root = inflater.inflate(R.layout.fragment_mine2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMine2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.empty_content;
      LinearLayout emptyContent = rootView.findViewById(R.id.empty_content);
      if (emptyContent == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      id = R.id.work_recycler;
      RecyclerView workRecycler = rootView.findViewById(R.id.work_recycler);
      if (workRecycler == null) {
        break missingId;
      }

      id = R.id.work_start;
      TextView workStart = rootView.findViewById(R.id.work_start);
      if (workStart == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if bind receives a root from
      // another layout.
      return new FragmentMine2Binding((ConstraintLayout) rootView, emptyContent, title,
          workRecycler, workStart);
    }
    // The message names the first missing view; for example, if only work_start is absent, it ends
    // in id/work_start.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
