/*
 * Binds the tutorial pager item layout: a ConstraintLayout root with a title, a message and a
 * TextureView for video. The inflate overloads inflate the layout and pass the root to bind, which
 * finds the three children by id and constructs the instance only when all are present. A missing
 * id makes bind throw a NullPointerException carrying that id's resource name.
 */
package com.ixtafen.numbers.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.numbers.R;

public final class ItemTutorialPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView pagerMsg;

  @NonNull
  public final TextView pagerTitle;

  /**
   * A TextureView has a drawing surface only after it is attached and its SurfaceTexture becomes
   * available; the binding just holds the view and does not wait for that.
   */
  @NonNull
  public final TextureView videoView;

  private ItemTutorialPagerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView pagerMsg,
      @NonNull TextView pagerTitle, @NonNull TextureView videoView) {
    this.rootView = rootView;
    this.pagerMsg = pagerMsg;
    this.pagerTitle = pagerTitle;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTutorialPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attach false keeps the returned root as the layout's own ConstraintLayout; a
   * null parent with attachToParent true throws at addView.
   */
  @NonNull
  public static ItemTutorialPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_tutorial_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTutorialPagerBinding bind(@NonNull View rootView) {
    // Remembers which id is being searched so the error after the labeled block can name it.
    int id;
    missingId: {
      id = R.id.pager_msg;
      TextView pagerMsg = rootView.findViewById(id);
      if (pagerMsg == null) {
        break missingId;
      }

      id = R.id.pager_title;
      TextView pagerTitle = rootView.findViewById(id);
      if (pagerTitle == null) {
        break missingId;
      }

      id = R.id.video_view;
      TextureView videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; rootView must be the ConstraintLayout root
      // for the cast.
      return new ItemTutorialPagerBinding((ConstraintLayout) rootView, pagerMsg, pagerTitle,
          videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
