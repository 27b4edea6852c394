/*
 * Exercises HomeActivity. It covers the three tabs, connecting with and without a saved device,
 * and live values read from the board and refreshed by polling. It also covers disconnecting by
 * the toggle or by a write UUID change, reconnecting after recreation, and the cells page with its
 * empty state, voltages and temperatures.
 */
package com.zenreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zenreno.ble.BleClient2;
import com.zenreno.ble.data.business.Device;
import com.zenreno.model.DataManager;
import com.zenreno.tabs.CellsFragment;
import com.zenreno.util.sharepre.DeviceSpHelper;
import com.zenreno.event.WriteUuidChangeEvent;
import com.zenreno.util.sharepre.VerAdrSpHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HomeTest extends BmsTestSupport {

    @Test
    public void startShowsThreeTabsThatSwitchPages() {
        HomeActivity home = start(HomeActivity.class, null);
        ViewPager2 pager = home.findViewById(R.id.view_page);
        // The tab strip is taken as the second child of the pager's parent.
        TabLayout tabs = (TabLayout) ((ViewGroup) pager.getParent()).getChildAt(1);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Main", text(tabs.getTabAt(0).getCustomView(), R.id.tab_name));
        assertEquals("Cells", text(tabs.getTabAt(1).getCustomView(), R.id.tab_name));
        assertEquals("More", text(tabs.getTabAt(2).getCustomView(), R.id.tab_name));

        tabs.getTabAt(2).select();
        // A short run lets the pager finish switching before its page is read.
        run(100);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(texts(pager).contains(app.getString(R.string.more_protection)));
    }

    @Test
    public void connectWithoutSavedDeviceSaysSo() {
        start(HomeActivity.class, null);
        // One second gives the connect attempt time to find no saved device and show its toast.
        run(1000);
        assertEquals(app.getString(R.string.comm_no_device_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(BleClient2.getInstance().isConnect());
    }

    @Test
    public void connectsToSavedDeviceAndPollsLiveData() {
        // The expected texts follow from these values: 52480 appears as 52.480 v, -1250 as -12.50
        // A, and 60 as 60%.
        board.voltage = 52480;
        board.current = -1250;
        board.soc = 60;
        HomeActivity home = connectedHome();
        // By the time pack data has arrived, VerAdrSpHelper also reports success.
        assertTrue(VerAdrSpHelper.isSuccess());
        View main = home.findViewById(R.id.appliances_rv).getRootView();
        assertEquals(app.getString(R.string.devices_connected), text(main, R.id.electricity_disconnect));
        List<String> shown = texts(home.findViewById(R.id.appliances_rv));
        assertTrue(shown.toString(), shown.contains("52.480 v"));
        assertTrue(shown.toString(), shown.contains("-12.50 A"));
        assertTrue(shown.toString(), shown.contains("100000 mAh"));
        RecyclerView tiles = home.findViewById(R.id.appliances_rv);
        // Only bound holders are in the view tree, so the test scrolls to tile 11 and runs the
        // looper before reading it.
        tiles.scrollToPosition(11);
        run(100);
        assertTrue(texts(tiles).toString(), texts(tiles).contains("3312 mv"));
        assertEquals("60%", text(main, R.id.electricity_value));

        // The board is changed after connecting, and the screen must pick up the new value from
        // polling without any action by the test.
        board.soc = 61;
        waitUntil("next poll", () -> "61%".equals(text(main, R.id.electricity_value)));
    }

    @Test
    public void toggleAndWriteUuidChangeDisconnect() {
        HomeActivity home = connectedHome();
        // The same view toggles: the first tap disconnects and the second reconnects.
        home.findViewById(R.id.electricity_disconnect).performClick();
        assertFalse(BleClient2.getInstance().isConnect());
        assertEquals(app.getString(R.string.main_disconnect_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.devices_not_connected), text(home.getWindow().getDecorView(), R.id.electricity_disconnect));

        home.findViewById(R.id.electricity_disconnect).performClick();
        waitUntil("reconnect", () -> BleClient2.getInstance().baseSuccess());
        // The toasts are cleared so that the assertion below sees the toast from the UUID event,
        // not the one from the first disconnect.
        ShadowToast.reset();
        // Posting the event on the default bus is enough to drop the connection.
        EventBus.getDefault().post(new WriteUuidChangeEvent());
        run(100);
        assertFalse(BleClient2.getInstance().isConnect());
        assertEquals(app.getString(R.string.main_disconnect_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectRequestReachesTheMainPageAfterRecreation() {
        ActivityController<? extends Activity> controller = controllerOf(connectedHome());
        // The recreated screen connects again by itself before the request is tested.
        controller.recreate();
        View root = controller.get().getWindow().getDecorView();
        waitUntil("reconnected", () -> app.getString(R.string.devices_connected).equals(text(root, R.id.electricity_disconnect)));
        // root belongs to the recreated activity, read from controller.get() after recreate.
        root.findViewById(R.id.electricity_disconnect).performClick();
        assertFalse(BleClient2.getInstance().isConnect());

        // newIntent hands the running activity an intent whose t_extra_result is connect, and the
        // test expects that to reconnect it.
        controller.newIntent(new Intent().putExtra("t_extra_result", "connect"));
        waitUntil("connected on request", () -> app.getString(R.string.devices_connected).equals(text(root, R.id.electricity_disconnect)));
    }

    @Test
    public void cellsPageShowsEmptyStateThenVoltagesAndTemperatures() {
        // The device is saved but the wait for data comes later, so the cells page is checked
        // before any data arrives.
        DeviceSpHelper.setDevice(app, new Device(board.name, board.mac));
        HomeActivity home = start(HomeActivity.class, null);
        View cells = null;
        // The page is found among the activity's fragments by its type, and its view is read
        // directly.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CellsFragment) {
                cells = fragment.getView();
            }
        }
        assertEquals(app.getString(R.string.cell_empty), text(cells.findViewById(R.id.load_view), R.id.progress_line_text));

        waitUntil("pack data", () -> DataManager.getInstance().getPackAnalog() != null);
        List<String> rows = texts(cells.findViewById(R.id.recycler_view));
        // Each row lists its label and then its value, so index 0 is the first cell's name and
        // index 1 is its voltage.
        assertEquals(app.getString(R.string.cell_item_cell, "1"), rows.get(0));
        assertEquals("3302 mv", rows.get(1));
        assertEquals("3312 mv", text(cells, R.id.value0));
        assertEquals("3296 mv", text(cells, R.id.value1));

        ((TabLayout) cells.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // After the inner tab switches to temperatures, the same list and value fields show ℃
        // readings.
        run(100);
        assertEquals("25.1 ℃", texts(cells.findViewById(R.id.recycler_view)).get(1));
        assertEquals("26 ℃", text(cells, R.id.value0));
        assertEquals("24.8 ℃", text(cells, R.id.value1));
    }
}
