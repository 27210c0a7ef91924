/*
 * Drives Util's dialogs, toast and activity indicators, idling the main looper before each check.
 * Button presses answer through UnitySendMessage and are read back with GameHost.sent(). The tests
 * pin down the code each button sends, that one held dialog blocks others until HideDialog, and
 * that repeated StartActivityIndicator calls keep a single indicator.
 */
package ost.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class DialogIndicatorTest extends GameHost {
    /**
     * Idle first so that any show Util queued on the main looper has run before the latest alert
     * dialog is read.
     */
    private static AlertDialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogButtonSendsItsCode() {
        Util.ShowDialog("Title", "Message", "Yes", "Maybe", "No");
        AlertDialog dialog = shown();
        assertEquals("Message", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Codes seen across these tests: positive 1, neutral 2, negative 3, back key 0.
        assertEquals(Collections.singletonList("OnClick 1"), sent());
    }

    @Test
    public void emptyLabelLeavesItsButtonOutAndOthersKeepTheirCodes() {
        Util.ShowDialog("Title", "Message", "", "Maybe", "No");
        AlertDialog dialog = shown();
        // An empty label hides that button instead of shifting the codes of the others.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Arrays.asList("OnClick 2", "OnClick 3"), sent());
    }

    @Test
    public void backKeySendsZero() {
        Util.ShowDialog("Title", "Message", "Yes", "", "");
        shown().onBackPressed();
        assertEquals(Collections.singletonList("OnClick 0"), sent());
    }

    @Test
    public void dialogIsIgnoredWhileOneIsHeldUntilHideDialog() {
        Util.ShowDialog("First", "Message", "Yes", "", "");
        AlertDialog first = shown();
        Util.ShowDialog("Second", "Message", "Yes", "", "");
        // A ShowDialog made while one is held is dropped, so the latest dialog is still the first.
        assertSame(first, shown());

        Util.HideDialog();
        // HideDialog dismisses right away, with no looper idle needed.
        assertFalse(first.isShowing());
        Util.ShowDialog("Third", "Message", "Yes", "", "");
        assertEquals("Third", shadowOf(shown()).getTitle());
    }

    @Test
    public void toastShowsTheMessage() {
        Util.ShowToast("Saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void circleIndicatorShowsOnceUntilStopped() throws InterruptedException {
        Util.StartActivityIndicator();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog indicator = ShadowDialog.getLatestDialog();
        assertTrue(indicator instanceof CircleIndicator);
        assertTrue(indicator.isShowing());
        // Not cancelable, so the back key leaves it up.
        assertFalse(shadowOf(indicator).isCancelable());

        Util.StartActivityIndicator();
        shadowOf(Looper.getMainLooper()).idle();
        // A second start while one is showing makes no new dialog.
        assertSame(indicator, ShadowDialog.getLatestDialog());

        Util.StopActivityIndicator();
        assertFalse(indicator.isShowing());

        // From Unity's own thread, a stop right after a start leaves no indicator on screen.
        Thread unity = new Thread(() -> {
            Util.StartActivityIndicator();
            Util.StopActivityIndicator();
        });
        unity.start();
        unity.join();
        // join waits for both calls; idling then runs anything they queued, and whatever dialog
        // came last must not be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void msgIndicatorShowsItsMessage() {
        Util.StartActivityIndicator("Loading");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog indicator = ShadowDialog.getLatestDialog();
        assertTrue(indicator instanceof MsgIndicator);
        assertTrue(indicator.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // Searches the dialog's view tree for views showing the text; exactly one carries it.
        indicator.getWindow().getDecorView().findViewsWithText(found, "Loading", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        Util.StopActivityIndicator();
        assertFalse(indicator.isShowing());
    }
}
