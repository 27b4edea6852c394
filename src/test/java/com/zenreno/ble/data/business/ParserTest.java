/*
 * Decodes real board replies through Parser without any Bluetooth link. Each test sets values on
 * BmsBoard and builds a request frame for a command. It passes that frame straight to board.answer
 * and parses the checked reply.
 */
package com.zenreno.ble.data.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenreno.ble.data.RequestData;
import com.zenreno.ble.data.ResponseData;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BmsBoard;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BmsBoard board;

    @Before
    public void setUp() {
        BmsBoard.reset();
        board = BmsBoard.get();
    }

    private ResponseData read(int cid2, int cid3) {
        // The address 0x10 and CID1 0 are fixed; the info part is empty, as for a plain read.
        byte[] request = new RequestData((byte) 0x10, (byte) 0, (byte) cid2, (byte) cid3, new byte[]{}).getData();
        ResponseData response = new ResponseData(board.answer(request));
        assertTrue(response.checkData());
        return response;
    }

    @Test
    public void group1DecodesSignedScaledEntryWithChoosableRangeAndHidesEntries4And8() {
        // Entry 9 is sent as -50 and parses to -500, ten times larger, in a signed range of
        // -2000..-200.
        board.group(1).values[9] = -50;
        // 40000 does not fit a signed 16-bit value, so it survives only because entry 2 is read
        // unsigned.
        board.group(1).values[2] = 40000;

        List<ProtectionParam> params = Parser.parserC001(context, read(0xC0, 1));

        ProtectionParam current = params.get(9);
        assertEquals(-500, current.getValue());
        assertTrue(current.isSigned());
        assertEquals(-2000, current.getRangeStart());
        assertEquals(-200, current.getRangeEnd());
        assertTrue(current.getRangeStart() <= current.getValue() && current.getValue() <= current.getRangeEnd());
        assertEquals(40000, params.get(2).getValue());
        assertFalse(params.get(2).isSigned());
        for (int i = 0; i < params.size(); i++) {
            assertEquals("hidden " + i, i == 4 || i == 8, params.get(i).isHide());
        }
        assertEquals(11, params.size());
    }

    @Test
    public void packAnalogDecodesSignedCurrentAndFirstCellExtremes() {
        board.current = -1500;
        board.voltage = 70000;
        board.soc = 87;
        // 3280 appears at indices 1 and 3, and 3350 at 2 and 4; the parser reports the first index
        // of each, counting from 0.
        board.cellVoltages = Arrays.asList(3300, 3280, 3350, 3280, 3350);
        board.cellTemperatures = Arrays.asList(2981, 3010, 2950);

        PackAnalog pack = Parser.parserB000(read(0xB0, 0));

        assertEquals(-1500, pack.getCurrent());
        assertEquals(70000, pack.getVoltage());
        assertEquals(87, pack.getSoc());
        assertEquals(board.cellVoltages, pack.getCellVoltage());
        assertEquals(3280, pack.getCellVoltageMin());
        assertEquals(1, pack.getCellVoltageMinIndex());
        assertEquals(3350, pack.getCellVoltageMax());
        assertEquals(2, pack.getCellVoltageMaxIndex());
        assertEquals(board.cellTemperatures, pack.getTemperatures());
        assertEquals(2950, pack.getTemperMin());
        assertEquals(3010, pack.getTemperMax());
    }
}
