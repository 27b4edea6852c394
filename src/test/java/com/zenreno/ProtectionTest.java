/*
 * Opens the first protection parameter group on a connected board and checks editing. Edit opens
 * the authorization screen, and an accepted password turns on write mode. A chosen value is
 * written and read back, while a write the board refuses leaves the stored value. Cancelling the
 * authorization, or recreating the screen, must leave the page in the expected state.
 */
package com.zenreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ProtectionTest extends BmsTestSupport {

    /**
     * Both fields are set by openFirstGroup and must be read again after a recreation.
     */
    private ProtectionParamsActivity mActivity;
    private ProParamFragment mPage;

    private RecyclerView openFirstGroup() {
        connectedHome();
        mActivity = start(ProtectionParamsActivity.class, ProtectionParamsActivity.getIntent(app));
        // ViewPager2 tags its fragments with f plus the item id, so f0 is the first page.
        mPage = (ProParamFragment) mActivity.getSupportFragmentManager().findFragmentByTag("f0");
        RecyclerView list = mPage.getView().findViewById(R.id.recycler_view);
        // Rows appear only after the group has been read from the board.
        waitUntil("group 1", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Taps Edit and answers the authorization screen it opens, with the password when given.
     */
    private void edit(String password) {
        mActivity.findViewById(R.id.update).performClick();
        run(100);
        // Robolectric does not open the screen, so the test starts it with the recorded intent and
        // passes its result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(AuthorizationActivity.class.getName(), request.intent.getComponent().getClassName());
        AuthorizationActivity author = start(AuthorizationActivity.class, request.intent);
        if (password != null) {
            ((EditText) author.findViewById(R.id.eidt_view)).setText(password);
            author.findViewById(R.id.btn).performClick();
        }
        ShadowActivity shadow = shadowOf(author);
        // Without a password the result is sent as RESULT_CANCELED; otherwise the screen's own
        // result code is passed. Either way an empty Intent goes with it.
        shadowOf(mActivity).receiveResult(request.intent,
                password == null ? Activity.RESULT_CANCELED : shadow.getResultCode(), new Intent());
        run(100);
    }

    /**
     * Picks the given entry of the row's value list and returns how many values it offered.
     */
    private int choose(RecyclerView list, int row, int choice) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.findViewById(R.id.recycler_view);
        // Scrolling first binds the holder, since findViewHolderForAdapterPosition gives null for
        // a row that is not laid out.
        choices.scrollToPosition(choice);
        run(100);
        choices.findViewHolderForAdapterPosition(choice).itemView.performClick();
        return choices.getAdapter().getItemCount();
    }

    @Test
    public void readsGroupThenWritesTheChosenValueAfterAuthorization() {
        RecyclerView list = openFirstGroup();
        assertEquals(9, list.getAdapter().getItemCount());
        List<String> shown = texts(list);
        assertEquals(app.getString(R.string.pro_0x01_2), shown.get(0));
        assertEquals("3650 mV", shown.get(1));

        edit("123456");
        assertTrue(mPage.mIsWrite);
        assertEquals(app.getString(R.string.cancel), text(mActivity.getWindow().getDecorView(), R.id.update));
        // The row offers 2000 to 5000 in steps of 10, which is (5000 - 2000) / 10 + 1 = 301
        // values, and index (3800 - 2000) / 10 = 180 is 3800.
        assertEquals((5000 - 2000) / 10 + 1, choose(list, 0, (3800 - 2000) / 10));
        waitUntil("written and read again", () -> "3800 mV".equals(texts(list).get(1)));
        assertEquals(3800, board.group(1).values[0]);

        // With the board's address changed to 5, the next write (of the first offered value) is
        // answered with a refusal toast, and the stored value stays 3800.
        board.address = 5;
        // The toasts are reset so that waitUntil ends only on a toast raised after this point.
        ShadowToast.reset();
        choose(list, 0, 0);
        waitUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ADR地址错误（用户自定义）", ShadowToast.getTextOfLatestToast());
        assertEquals(3800, board.group(1).values[0]);
    }

    @Test
    public void refusedAuthorizationLeavesEditMode() {
        openFirstGroup();
        // A cancelled authorization must leave the page read-only, with the button back at its
        // edit label.
        edit(null);
        assertFalse(mPage.mIsWrite);
        assertEquals(app.getString(R.string.protection_edit), text(mActivity.getWindow().getDecorView(), R.id.update));
    }

    @Test
    public void editAfterRecreationActsOnTheShownPage() {
        openFirstGroup();
        ActivityController<? extends Activity> controller = controllerOf(mActivity);
        // Recreation replaces the activity and its first page, so both fields are read again
        // before Edit is tapped.
        controller.recreate();
        mActivity = (ProtectionParamsActivity) controller.get();
        mPage = (ProParamFragment) mActivity.getSupportFragmentManager().findFragmentByTag("f0");
        edit("123456");
        assertTrue(mPage.mIsWrite);
        assertEquals(app.getString(R.string.cancel), text(mActivity.getWindow().getDecorView(), R.id.update));
    }
}
