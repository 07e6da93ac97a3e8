package com.ixtafen.numbers;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixtafen.numbers.activity.MainActivity;


/** Opens a game from the Pictures page as a user does, the first-run tips already seen. */
public abstract class GameScreenTest extends ProgramTest {

    /** The first picture of the category grid titled {@code title}, its thumbnail shown. */
    protected static View firstPicture(MainActivity main, int title) {
        // The title is found by its shown text anywhere in the window.
        TextView titleView = findText(main.getWindow().getDecorView(), main.getString(title));
        assertNotNull(titleView);
        titleView.performClick();
        // The page change and any pending change of the grid are laid out on the next frames.
        idleFor(1000);
        View titles = titleView;
        while (titles.getId() != R.id.title_pager) titles = (View) titles.getParent();
        // The page pager is a sibling of the title pager under the same parent.
        ViewPager2 pager = ((View) titles.getParent()).findViewById(R.id.view_pager);
        // ViewPager2 holds its pages in a RecyclerView, its only child; the current page's item
        // view is the grid itself.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView grid = (RecyclerView) pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        // The thumbnail is made on a worker thread, which also copies the picture's file.
        waitFor(() -> grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.img)).getDrawable() != null);
        // The mask is the item's touch target, so the caller clicks or long-presses it.
        return grid.getChildAt(0).findViewById(R.id.mask);
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares by characters, so styled text matches too; the search goes depth
        // first and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
