/*
 * Starts the debugger panel activity under Robolectric and drives it as a user would, checking the
 * group list and then writing a key into StatePool through two dialogs. StatePool is bound to the
 * application first, and the main looper is idled after each step so posted work has run.
 */
package com.ads.service.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.debugger.DebuggerDataManager;
import com.ixtafen.debugger.R;
import com.ixtafen.debugger.item.Group;
import com.ixtafen.debugger.item.SimpleInfo;
import com.ixtafen.pool.StatePool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsDisplayActivityTest {

    @Test
    public void panelListsTheGroupsAndEditsAPoolValue() {
        StatePool.bindApplication((Application) RuntimeEnvironment.getApplication());
        // activation normally comes with a code in the launching intent
        DebuggerDataManager.INSTANCE.setActivated$numbers(true);
        ActivityController<AdsDisplayActivity> controller = Robolectric.buildActivity(AdsDisplayActivity.class).setup();
        AdsDisplayActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The RecyclerView creates view holders only during layout, so it is measured unspecified
        // and laid out tall enough for the first rows before position 0 is read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertTrue(list.getAdapter().getItemCount() > 1);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content);
        assertEquals("应用信息", title.getText().toString());

        // "view/modify" row: key, then type and value, then the pool holds it at the console level
        Group appInfo = DebuggerDataManager.get("appInfo");
        assertNotNull(appInfo);
        SimpleInfo modify = null;
        // The last row whose content matches is kept; with no match, modify stays null and the
        // invoke below throws.
        for (Object item : appInfo) {
            if (item instanceof SimpleInfo && ((SimpleInfo) item).getContent().equals("查看/修改 参数")) modify = (SimpleInfo) item;
        }
        // Runs the row's click action with the activity, which shows the key dialog read back
        // next.
        modify.getOnClick().invoke(activity);
        AlertDialog keyDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(keyDialog).setText("panel_key");
        // The neutral button submits the key; idling lets the value dialog that follows be shown.
        keyDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog valueDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) valueDialog.findViewById(R.id.edittext)).setText("12");
        ((Spinner) valueDialog.findViewById(R.id.spinner)).setSelection(1); // Int
        valueDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        // Entering 12 with Int selected stores the integer 12, with 600 as its source level.
        assertEquals(12, StatePool.INSTANCE.get("panel_key"));
        assertEquals(600, StatePool.INSTANCE.getValue("panel_key", true).getSourceLevel());
        controller.destroy();
    }

    private static EditText findEdit(AlertDialog dialog) {
        // The key dialog's own view sits first in the AppCompat custom container; the cast fails
        // if it is not an EditText.
        return (EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }
}
