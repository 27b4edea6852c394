/*
 * Checks the device list screen. Picking a scanned board from home saves it and connects,
 * Bluetooth being off shows the prompt to turn it on, and a pick after recreation saves the board
 * and starts HomeActivity.
 */
package com.zenreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.ble.BleClient2;
import com.zenreno.util.sharepre.DeviceSpHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class DevicesTest extends BmsTestSupport {

    @Test
    public void picksScannedBoardWhichIsSavedAndConnected() {
        HomeActivity home = start(HomeActivity.class, null);
        run(300);
        home.findViewById(R.id.title_more).performClick();
        run(100);
        // Robolectric does not launch the requested screen, so the test reads the request and
        // starts DevicesActivity itself with that intent.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DevicesActivity.class.getName(), request.intent.getComponent().getClassName());

        DevicesActivity devices = start(DevicesActivity.class, request.intent);
        // The progress line shows devices_result with 1 once the one board in range is listed.
        waitUntil("scan result", () -> app.getString(R.string.devices_result, "1").equals(text(devices.getWindow().getDecorView(), R.id.progress_line_text)));
        RecyclerView list = devices.findViewById(R.id.devices_rv);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains(board.name) && shown.contains(board.mac));

        // Tapping the first row finishes the list screen and sets its result, which is passed back
        // to home by hand below.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(devices.isFinishing());
        // Gives home the list screen's own result code and intent, as the system would on return.
        shadowOf(home).receiveResult(request.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        waitUntil("connected", () -> BleClient2.getInstance().baseSuccess());
        assertEquals(board.mac, DeviceSpHelper.getDevice(app).getMac());
    }

    @Test
    public void bluetoothOffShowsTheNotEnabledView() {
        // Bluetooth is turned off after setUpHost turned it on. idle() is used instead of run so
        // that step does not answer the enable request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DevicesActivity devices = start(DevicesActivity.class, DevicesActivity.getIntent(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, devices.findViewById(R.id.not_layout).getVisibility());
        assertEquals(app.getString(R.string.devices_switch), text(devices.getWindow().getDecorView(), R.id.ble_open_text));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(devices).getNextStartedActivityForResult().intent.getAction());

        devices.findViewById(R.id.ble_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the button starts a second enable request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(devices).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pickAfterRecreationStillSavesTheBoardAndReturnsHome() {
        // After recreate the same controller holds the new activity, so the activity is read again
        // through controller.get().
        ActivityController<? extends Activity> controller = controllerOf(start(DevicesActivity.class, DevicesActivity.getIntent(app, true)));
        controller.recreate();
        Activity devices = controller.get();
        waitUntil("scan result", () -> app.getString(R.string.devices_result, "1").equals(text(devices.getWindow().getDecorView(), R.id.progress_line_text)));
        ((RecyclerView) devices.findViewById(R.id.devices_rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(board.mac, DeviceSpHelper.getDevice(app).getMac());
        // After the pick, this screen starts HomeActivity with t_extra_result set to language.
        Intent home = shadowOf(devices).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("language", home.getStringExtra("t_extra_result"));
    }
}
