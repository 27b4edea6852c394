/*
 * Robolectric screen tests that start real activities against the board field and check what their
 * views show. They cover the system info fields, the record list and its empty case, the
 * protection-status list, the write-UUID setting dialog and switching the language to Chinese.
 * Each test sets the board's data before connectedHome, then starts the screen. Replies arrive
 * later on the main looper, so checks go through waitUntil rather than asserting at once.
 */
package com.zenreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenreno.ble.BleClient2;
import com.zenreno.ble.Const;
import com.zenreno.util.language.LanguageSp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ScreensTest extends BmsTestSupport {

    @Test
    public void systemInfoShowsSerialVersionAndName() {
        connectedHome();
        SystemInfoActivity info = start(SystemInfoActivity.class, SystemInfoActivity.getIntent(app));
        View root = info.getWindow().getDecorView();
        // Polls until the serial number shows; the other two fields are only asserted once this
        // one has arrived.
        waitUntil("system info", () -> board.serialNumber.equals(text(root, R.id.sn_value)));
        assertEquals(board.softwareVersion, text(root, R.id.soft_vale));
        assertEquals(board.systemName, text(root, R.id.system_value));
    }

    @Test
    public void systemInfoReadFailureShowsFailureText() {
        connectedHome();
        // Writes go to the UUID that the setting dialog's fee1 choice selects (see
        // settingANewWriteUuidDropsTheLink), so the screen's read ends in its failure text.
        Const.WRITE_UUID = Const.UUID.UUID_WRITE2;
        SystemInfoActivity info = start(SystemInfoActivity.class, SystemInfoActivity.getIntent(app));
        View root = info.getWindow().getDecorView();
        waitUntil("failure", () -> app.getString(R.string.system_fail).equals(text(root, R.id.progress_line_text)));
    }

    @Test
    public void recordsListEachRecordOfTheCount() {
        // Worked values: 51234 shows as "51.234V" (divided by 1000, three decimals) and -250 as
        // "-2.50A" (divided by 100, two decimals, sign kept).
        board.records.get(0).voltage = 51234;
        board.records.get(0).current = -250;
        connectedHome();
        RecordsActivity records = start(RecordsActivity.class, RecordsActivity.getIntent(app));
        View root = records.getWindow().getDecorView();
        // The board holds three records by default, so the header must read the count "3".
        waitUntil("records", () -> app.getString(R.string.reconds_count, "3").equals(text(root, R.id.progress_line_text)));
        // The first three texts are the first record's time, voltage and current, in that order.
        List<String> shown = texts(records.findViewById(R.id.recyclerView));
        assertEquals("2024-5-12 8:30:15", shown.get(0));
        assertEquals("51.234V", shown.get(1));
        assertEquals("-2.50A", shown.get(2));
    }

    @Test
    public void noRecordsShowsEmptyText() {
        board.records.clear();
        connectedHome();
        RecordsActivity records = start(RecordsActivity.class, RecordsActivity.getIntent(app));
        waitUntil("empty", () -> app.getString(R.string.reconds_empty).equals(text(records.getWindow().getDecorView(), R.id.progress_line_text)));
    }

    @Test
    public void pfStatusShowsEachCategoryWithItsFlags() {
        // Only bit 0 of the first protection byte is set, so the first flag of the first category
        // is filled ("●") and the next is hollow ("○").
        board.protection0 = 0x01;
        connectedHome();
        PFStatusActivity status = start(PFStatusActivity.class, PFStatusActivity.getIntent(app));
        RecyclerView list = status.findViewById(R.id.recycler_view);
        // Four items means every category has been loaded.
        waitUntil("status", () -> list.getAdapter().getItemCount() == 4);
        List<String> shown = texts(list);
        assertEquals(app.getString(R.string.status_pro_name), shown.get(0));
        assertTrue(shown.get(1), shown.get(1).startsWith("● " + app.getString(R.string.status_pro_dtgy) + "\n○ " + app.getString(R.string.status_pro_dtgf)));
    }

    @Test
    public void settingANewWriteUuidDropsTheLink() {
        connectedHome();
        SettingActivity setting = start(SettingActivity.class, SettingActivity.getIntent(app));
        // Before any choice the setting row shows the default write UUID.
        assertEquals(Const.UUID.UUID_WRITE, text(setting.getWindow().getDecorView(), R.id.value));
        setting.findViewById(R.id.value).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.fee1).performClick();
        // Gives the posted work 100 ms so the UUID change and the disconnect take effect before
        // the checks.
        run(100);
        assertEquals(Const.UUID.UUID_WRITE2, Const.WRITE_UUID);
        assertFalse(BleClient2.getInstance().isConnect());
        assertEquals(app.getString(R.string.main_disconnect_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingChineseSwitchesHomeTabs() {
        // HomeActivity is started first so it exists to receive the language screen's result
        // intent.
        HomeActivity home = start(HomeActivity.class, null);
        LanguageActivity language = start(LanguageActivity.class, LanguageActivity.getIntent(app));
        RecyclerView list = language.findViewById(R.id.recycler_view);
        // Adapter position 1 is the Chinese entry, as the saved value "zh" shows.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("zh", LanguageSp.getLanguage(app));

        Intent intent = shadowOf(language).getNextStartedActivity();
        assertEquals("language", intent.getStringExtra("t_extra_result"));
        // Delivers the intent as Android would to the running HomeActivity, which must rebuild its
        // tabs and title in the new language.
        controllerOf(home).newIntent(intent);
        run(100);
        View pager = home.findViewById(R.id.view_page);
        // Relies on the layout: the TabLayout is the second child of the pager's parent.
        TabLayout tabs = (TabLayout) ((android.view.ViewGroup) pager.getParent()).getChildAt(1);
        assertEquals("主页", text(tabs.getTabAt(0).getCustomView(), R.id.tab_name));
        assertEquals("主页", text(home.getWindow().getDecorView(), R.id.title_text));
    }
}
