/*
 * Binds the fragment_collection layout, exposing nine child views under a ConstraintLayout root.
 * Among them are a RecyclerView, a Lottie view, a message, an image, a Group and four plain views.
 * inflate builds the tree and hands it to bind, which checks each id in field order. bind builds
 * the binding only when all nine exist, and otherwise throws naming the first absent one.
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

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.numbers.R;

public final class FragmentCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView collection;

  /**
   * A ConstraintLayout Group: changing its visibility applies to every view it references, so one
   * call can show or hide the whole empty-state block.
   */
  @NonNull
  public final Group emptyContent;

  @NonNull
  public final LottieAnimationView lottie;

  @NonNull
  public final TextView msg;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * view1 to view4 are kept as plain View, so a caller that needs a subtype must cast them.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  private FragmentCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView collection, @NonNull Group emptyContent,
      @NonNull LottieAnimationView lottie, @NonNull TextView msg,
      @NonNull RecyclerView recyclerView, @NonNull View view1, @NonNull View view2,
      @NonNull View view3, @NonNull View view4) {
    this.rootView = rootView;
    this.collection = collection;
    this.emptyContent = emptyContent;
    this.lottie = lottie;
    this.msg = msg;
    this.recyclerView = recyclerView;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent resolves the root's layout attributes without attaching it; the addView below
    // attaches only when attachToParent is true and needs a non-null parent then.
    View root = inflater.inflate(R.layout.fragment_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.collection;
      ImageView collection = rootView.findViewById(R.id.collection);
      if (collection == null) {
        break missingId;
      }

      id = R.id.empty_content;
      // The lookup for empty_content expects a Group here, while FragmentMine2Binding expects a
      // LinearLayout under the same id; each binding's type must match its own layout or the
      // assignment throws ClassCastException.
      Group emptyContent = rootView.findViewById(R.id.empty_content);
      if (emptyContent == null) {
        break missingId;
      }

      id = R.id.lottie;
      LottieAnimationView lottie = rootView.findViewById(R.id.lottie);
      if (lottie == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(R.id.msg);
      if (msg == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = rootView.findViewById(R.id.view1);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = rootView.findViewById(R.id.view2);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = rootView.findViewById(R.id.view3);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = rootView.findViewById(R.id.view4);
      if (view4 == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout; any other root throws
      // ClassCastException.
      return new FragmentCollectionBinding((ConstraintLayout) rootView, collection, emptyContent,
          lottie, msg, recyclerView, view1, view2, view3, view4);
    }
    // For example, if view1 and view2 exist but view3 does not, id is R.id.view3 when the block is
    // left, so the message names view3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
