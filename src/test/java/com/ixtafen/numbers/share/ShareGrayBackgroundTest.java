package com.ixtafen.numbers.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ixtafen.numbers.R;
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberShareActivity;
import com.ixtafen.numbers.notifier.Setting;
import com.ixtafen.pool.expand.SpfHelper;

import org.junit.Test;

/** Share screen: the background switch shows or hides the gray picture under the replay, and is stored. */
public class ShareGrayBackgroundTest extends ShareScreenTest {

    @Test
    public void switchShowsAndHidesTheGrayPictureUnderTheReplay() {
        ColorByNumberShareActivity share = finishSampleAndShare();
        View visible = share.findViewById(R.id.visible);
        View replay = share.findViewById(R.id.play_view);
        // The background shows by default, and the switch stays unselected while it shows.
        assertTrue(Setting.INSTANCE.getShowShareBg().getValue());
        assertFalse(visible.isSelected());
        // The replay paints the cell filled last at the end of each round; until then the cell
        // shows what lies under it: the gray picture at 30 % (alpha 76), or nothing.
        waitWithClock(() -> Color.alpha(lastCellOf(replay)) == 76);

        // Selecting the switch turns the background off and stores false under "show_share_bg".
        visible.performClick();
        assertTrue(visible.isSelected());
        assertFalse(Setting.INSTANCE.getShowShareBg().getValue());
        assertFalse(SpfHelper.getSpf().getBoolean("show_share_bg", true));
        // With no background the cell stays fully transparent until the replay paints it.
        waitWithClock(() -> lastCellOf(replay) == Color.TRANSPARENT);

        // A second click brings back the default.
        visible.performClick();
        assertFalse(visible.isSelected());
        assertTrue(Setting.INSTANCE.getShowShareBg().getValue());
        waitWithClock(() -> Color.alpha(lastCellOf(replay)) == 76);
    }

    /** The replay's pixel in the middle of the cell the player filled last. */
    private static int lastCellOf(View replay) {
        // The view is drawn into a bitmap of its own size, so pixels are read in view coordinates.
        Bitmap bitmap = Bitmap.createBitmap(replay.getWidth(), replay.getHeight(), Bitmap.Config.ARGB_8888);
        replay.draw(new Canvas(bitmap));
        // The 10 x 10 picture fills the square view.
        float cell = replay.getWidth() / 10f;
        // lastCell holds row then column, so x comes from the column and y from the row, each at
        // the middle of the cell.
        return bitmap.getPixel((int) ((lastCell[1] + .5f) * cell), (int) ((lastCell[0] + .5f) * cell));
    }
}
