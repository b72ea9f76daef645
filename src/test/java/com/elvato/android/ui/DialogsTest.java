/*
 * Drives the two custom dialogs and the splash banner list inside a Robolectric activity. Each
 * dialog test first builds a dialog with every field set and checks its shown texts, its window
 * width and its button listeners. It then builds a bare dialog to check that unset parts are
 * hidden and that back cancels it. show flushes the main looper after show() so posted work runs
 * before views are inspected. assertShown returns the view it checked, so a test can click it in
 * the same step.
 */
package com.elvato.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvato.android.R;
import com.elvato.android.TestModeApp;
import com.elvato.android.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApp.class)
public class DialogsTest {
    /**
     * Built again for each test, because JUnit makes a new instance per test method; the dialogs
     * need a live activity as their context.
     */
    private final Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    /**
     * Records the DialogInterface passed to a listener, so a test can check that the listener got
     * the very dialog that was built.
     */
    private final List<DialogInterface> clicked = new ArrayList<>();

    @Test
    public void joyLuckyDialogShowsWhatItWasGivenAndCallsItsListeners() {
        JoyLuckyDialog dialog = new JoyLuckyDialog.Builder(activity).setTitle("Prize").setMessage("You won")
                .setNegative("Later", clicked::add).setPositive("Claim", DialogInterface::dismiss)
                .setCancelable(false).build();
        show(dialog);
        assertShown(dialog, R.id.tv_dialog_title, "Prize");
        assertShown(dialog, R.id.tv_dialog_message, "You won");
        assertSame(dialog.findViewById(R.id.tv_dialog_message), dialog.getMessageTextView());
        // The expected width is 80 percent of the screen width, truncated by the int cast; for
        // example, a 480 px wide screen expects 384.
        assertEquals((int) (Utils.getScreenWidth(activity) * 0.8f), dialog.getWindow().getAttributes().width);

        // The negative listener only records the dialog and does not dismiss it, so the dialog is
        // still open for the back-key check below.
        dialog.findViewById(R.id.btn_dialog_negative).performClick();
        assertEquals(List.of(dialog), clicked);
        // The dialog was built with setCancelable(false), so back must leave it showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The positive listener is DialogInterface::dismiss, so the dialog closing proves that the
        // listener got this dialog.
        assertShown(dialog, R.id.btn_dialog_positive, "Claim").performClick();
        assertFalse(dialog.isShowing());

        // Only an empty message is set, and the loop expects every text and button to be GONE, so
        // an empty message counts as unset.
        JoyLuckyDialog bare = new JoyLuckyDialog.Builder(activity).setMessage("").build();
        show(bare);
        for (int id : new int[]{R.id.tv_dialog_title, R.id.tv_dialog_message, R.id.btn_dialog_negative, R.id.btn_dialog_positive}) {
            assertEquals(View.GONE, bare.findViewById(id).getVisibility());
        }
        // setCancelable was never called here and back closes the dialog, so the builder's default
        // allows cancelling.
        bare.onBackPressed();
        assertFalse(bare.isShowing());
    }

    @Test
    public void toRetainShowsWhatItWasGivenAndCallsItsListeners() {
        ToRetain dialog = new ToRetain.Builder(activity).setMessage("Stay a little?")
                .setNegative("Leave", DialogInterface::dismiss).setPositive("Stay", clicked::add)
                .setCancelable(false).build();
        show(dialog);
        assertShown(dialog, R.id.tv_dialog2_message, "Stay a little?");
        // This dialog uses 70 percent of the screen width; for example, 480 px gives 336.
        assertEquals((int) (Utils.getScreenWidth(activity) * 0.7f), dialog.getWindow().getAttributes().width);

        assertShown(dialog, R.id.btn_dialog2_positive, "Stay").performClick();
        assertEquals(List.of(dialog), clicked);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertShown(dialog, R.id.btn_dialog2_negative, "Leave").performClick();
        assertFalse(dialog.isShowing());

        // A positive button given a listener but a null label still stays GONE, so a button shows
        // only when it has text.
        ToRetain bare = new ToRetain.Builder(activity).setPositive(null, clicked::add).build();
        show(bare);
        for (int id : new int[]{R.id.tv_dialog2_message, R.id.btn_dialog2_negative, R.id.btn_dialog2_positive}) {
            assertEquals(View.GONE, bare.findViewById(id).getVisibility());
        }
        bare.onBackPressed();
        assertFalse(bare.isShowing());
    }

    @Test
    public void splashBannerDataGivesItsTwoLocalImages() {
        // getData is static and gives two items in a fixed order, each a local mipmap with no URL
        // and viewType 1; getDrawable proves that each resource resolves.
        List<SplashBanerData> data = SplashBanerData.getData();
        assertEquals(2, data.size());
        assertEquals(R.mipmap.table_plaque_1, (int) data.get(0).imageRes);
        assertEquals(R.mipmap.table_plaque_2, (int) data.get(1).imageRes);
        for (SplashBanerData item : data) {
            assertEquals(1, item.viewType);
            assertNull(item.imageUrl);
            assertNotNull(activity.getDrawable(item.imageRes));
        }
    }

    private static void show(BaseDialog dialog) {
        dialog.show();
        // Robolectric's paused main looper runs posted tasks only when idled, so without this the
        // dialog's layout and window attributes might not be applied yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView assertShown(BaseDialog dialog, int id, String text) {
        TextView view = dialog.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
        return view;
    }
}
