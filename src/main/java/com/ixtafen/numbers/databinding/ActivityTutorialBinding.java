/*
 * Gives typed access to the views of the activity_tutorial layout. inflate builds the tree and
 * bind finds five child views by ID below a ConstraintLayout root: two CardViews, an
 * IndicatorView, a TextView and a ViewPager2. The first lookup that returns null makes bind throw
 * a NullPointerException naming that ID. Otherwise every view goes to the private constructor and
 * stays fixed for the life of the binding.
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
import androidx.viewpager2.widget.ViewPager2;

import com.ixtafen.numbers.R;
import com.ixtafen.numbers.widget.IndicatorView;

public final class ActivityTutorialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The shared R.id.close, read here as a CardView.
   */
  @NonNull
  public final CardView close;

  /**
   * IndicatorView comes from the app's widget package. The view under indicator must be that class
   * or a subclass, or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final IndicatorView indicator;

  @NonNull
  public final CardView next;

  @NonNull
  public final TextView nextText;

  /**
   * A ViewPager2 from AndroidX, found like the others by a single lookup under view_pager.
   */
  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so only bind creates instances, once every view has passed its null check.
   */
  private ActivityTutorialBinding(@NonNull ConstraintLayout rootView, @NonNull CardView close,
      @NonNull IndicatorView indicator, @NonNull CardView next, @NonNull TextView nextText,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.close = close;
    this.indicator = indicator;
    this.next = next;
    this.nextText = nextText;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is created detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root rather than the parent.
    // addView below attaches it and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so after a break it names the view that was null. If next and
    // view_pager are both absent, next is reported because it is checked first.
    missingId: {
      id = R.id.close;
      CardView close = rootView.findViewById(R.id.close);
      if (close == null) {
        break missingId;
      }

      id = R.id.indicator;
      IndicatorView indicator = rootView.findViewById(R.id.indicator);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.next;
      CardView next = rootView.findViewById(R.id.next);
      if (next == null) {
        break missingId;
      }

      id = R.id.next_text;
      TextView nextText = rootView.findViewById(R.id.next_text);
      if (nextText == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = rootView.findViewById(R.id.view_pager);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The root must be a ConstraintLayout or this
      // cast fails.
      return new ActivityTutorialBinding((ConstraintLayout) rootView, close, indicator, next,
          nextText, viewPager);
    }
    // Converts the integer ID into its resource name so the message shows a readable entry name
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
