/*
 * Checks BleClient2's request queue end to end over BleManager. Before each test the singleton
 * client connects to a CountingBoard, and it disconnects after. CountingBoard records the command
 * byte of every frame that reaches it. The test then compares what was sent with what each caller
 * received.
 */
package com.zenreno.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenreno.ble.data.RequestData;
import com.zenreno.ble.data.ResponseData;
import com.zenreno.ble.data.business.Device;
import com.zenreno.util.sharepre.DeviceSpHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BmsBoard;

@RunWith(RobolectricTestRunner.class)
public class BleClient2QueueTest {

    /**
     * Byte 5 of each request frame is taken as CID2; masking with 0xFF records 0xB0 as 176 rather
     * than -80.
     */
    private static class CountingBoard extends BmsBoard {
        final List<Integer> framesByCid2 = new ArrayList<>();

        @Override
        public synchronized byte[] answer(byte[] frame) {
            framesByCid2.add(frame[5] & 0xFF);
            return super.answer(frame);
        }
    }

    private final CountingBoard board = new CountingBoard();

    @Before
    public void connect() throws InterruptedException {
        // Leaves this board as the only one registered, so the connect can only find it.
        BmsBoard.removeAll();
        BmsBoard.add(board);
        // Stores the board's name and MAC as the chosen device, which connect() uses to pick its
        // target.
        DeviceSpHelper.setDevice(RuntimeEnvironment.getApplication(), new Device(board.name, board.mac));
        // A one-element array lets the anonymous callback set a flag the lambda below reads.
        boolean[] connected = {false};
        BleClient2.getInstance().setConnectCallback(new BleClient2.ConnectCallback() {
            @Override
            public void onConnectSuccess() {
                connected[0] = true;
            }
        }).connect();
        // Connection callbacks are posted on the main looper, so it must be pumped until success
        // arrives.
        runUntil(() -> connected[0]);
    }

    @After
    public void disconnect() {
        // Clearing the callback first keeps the disconnect from calling into this test's listener.
        BleClient2.getInstance().setConnectCallback(null).disconnect();
        BmsBoard.reset();
    }

    private static BleClient2.ReqCallback collectInto(List<ResponseData> replies) {
        return new BleClient2.ReqCallback() {
            @Override
            public void success(ResponseData responseData) {
                replies.add(responseData);
            }
        };
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Ten seconds of wall time; past it the assertTrue fails with "timed out".
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void sameIdRequestsQueuedWhileBusyShareOneFrameAndOneReply() throws InterruptedException {
        List<ResponseData> pack = new ArrayList<>();
        List<ResponseData> first = new ArrayList<>();
        List<ResponseData> second = new ArrayList<>();
        BleClient2 client = BleClient2.getInstance();

        // The B0 request keeps the client busy, so both A1 requests are queued behind it.
        client.addRequestData(RequestData.makeData((byte) 0xB0, (byte) 0, new byte[]{}), collectInto(pack));
        client.addRequestData(RequestData.makeData((byte) 0xA1, (byte) 0, new byte[]{}), collectInto(first));
        client.addRequestData(RequestData.makeData((byte) 0xA1, (byte) 0, new byte[]{}), collectInto(second));
        // Waits for three callbacks: one for B0 and one for each A1 caller.
        runUntil(() -> pack.size() + first.size() + second.size() >= 3);

        // Only two frames reach the board, so the second A1 was merged with the first rather than
        // sent again.
        assertEquals(Arrays.asList(0xB0, 0xA1), board.framesByCid2);
        assertEquals(1, first.size());
        // Both A1 callers get the very same ResponseData object.
        assertSame(first.get(0), second.get(0));
        assertEquals((byte) 0xA1, first.get(0).getInfo().getCid2());
        assertEquals((byte) 0xB0, pack.get(0).getInfo().getCid2());
    }
}
