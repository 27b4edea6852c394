/*
 * Runs each test on Robolectric with a fresh host. setUpHost resets the board, grants location
 * permissions, turns Bluetooth on and clears state the app keeps in statics, and tearDownHost
 * closes every activity opened through start. Tests advance time with run or waitUntil, and both
 * go through step. step moves the main looper forward in slices, answers pending requests to
 * enable Bluetooth, and sleeps briefly so that work on other threads can proceed.
 */
package com.zenreno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenreno.application.BmsApplication;
import com.zenreno.ble.BleClient2;
import com.zenreno.ble.Const;
import com.zenreno.ble.data.business.Device;
import com.zenreno.model.DataManager;
import com.zenreno.util.sharepre.DeviceSpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BmsBoard;

/**
 * Plays the host for the tests: permissions, Bluetooth on, the stand-in board in range, activities
 * started by Robolectric, and a main looper that runs along with the real time of the app's RxJava
 * timers. Static state the app keeps between tests is reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BmsTestSupport {
    protected Application app;
    protected BmsBoard board;
    /**
     * Holds every controller created by start, in start order, so that teardown and controllerOf
     * can reach it.
     */
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        BmsBoard.reset();
        board = BmsBoard.get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Reset here because the value is static and would otherwise carry over to the next test.
        Const.WRITE_UUID = Const.UUID.UUID_WRITE;
        BmsApplication.getInstance().setAuth(false);
        DataManager.getInstance().clear();
    }

    @After
    public void tearDownHost() {
        // Activities are closed newest first. One that the app already finished may throw on the
        // way down, and that exception is ignored.
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            try {
                mControllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        // Idling the looper after the disconnect lets the callbacks it posts run before the next
        // test.
        BleClient2.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views exist when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /**
     * Returns null for an activity not opened through start. After recreate, the same controller
     * holds the new instance.
     */
    protected ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : mControllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Runs the main looper for about ms of real time, answering "enable Bluetooth" with OK.
     */
    protected void run(long ms) {
        // The do-while runs at least one step, even for an ms of zero.
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    protected void waitUntil(String what, BooleanSupplier condition) {
        // Fails after about 20 s of real time. The condition is checked before each step, so a
        // condition that is already true returns without stepping.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            step();
        }
    }

    private void step() {
        // Advances the looper's clock by 50 ms and runs everything that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (ActivityController<? extends Activity> controller : mControllers) {
            ShadowActivity shadow = shadowOf(controller.get());
            // Only the head of each activity's started-for-result queue is looked at. A Bluetooth
            // enable request is taken off and answered with RESULT_OK, and any other request is
            // left for the test to read.
            ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
            if (request != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.intent.getAction())) {
                shadow.getNextStartedActivityForResult();
                shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
            }
        }
        try {
            // The real-time pause lets timers and threads outside the main looper catch up with
            // its clock.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * HomeActivity with the stand-in board picked earlier, once it is connected and shows data.
     */
    protected HomeActivity connectedHome() {
        // The device is saved before HomeActivity starts so that the screen finds it. Non-null
        // pack data is taken as the sign that the connection and the first read are done.
        DeviceSpHelper.setDevice(app, new Device(board.name, board.mac));
        HomeActivity home = start(HomeActivity.class, null);
        waitUntil("pack data", () -> DataManager.getInstance().getPackAnalog() != null);
        return home;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The texts of the shown views under root, in layout order.
     */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * A view that is not shown is skipped along with all its children. TextView subclasses such as
     * buttons count too, in depth-first order.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
