// Stand-in BMS board: a plain device model with settable state that reads the app's request
// frames and answers with reply frames computed from that state. It stands for the real board (a
// device, not rebuilt here) and is driven by the FastBle stand-in of stubs/com/clj/fastble; not a
// real device's code.
package standin;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zenreno.ble.data.Tool;
import com.zenreno.ble.data.business.Parser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BmsBoard {

    // ---- GATT layout ----

    public static final UUID SERVICE_FEE0 = UUID.fromString("0000FEE0-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY_FEE1 = UUID.fromString("0000FEE1-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE_FEE2 = UUID.fromString("0000FEE2-0000-1000-8000-00805F9B34FB");

    // ---- return codes ----

    public static final int RTN_OK = 0;
    public static final int RTN_VER = 1;
    public static final int RTN_CHKSUM = 2;
    public static final int RTN_LCHKSUM = 3;
    public static final int RTN_CID2 = 4;
    public static final int RTN_FORMAT = 5;
    public static final int RTN_DATA = 6;
    public static final int RTN_ADR = 0x90;

    // ---- the boards "in range" ----

    /** Boards a scan finds and a connect reaches. Starts with one default board. */
    public static final List<BmsBoard> IN_RANGE = new ArrayList<>();

    static {
        reset();
    }

    /** One default board in range, all state back to defaults (any link to an old board drops). */
    public static synchronized void reset() {
        IN_RANGE.clear();
        IN_RANGE.add(new BmsBoard());
    }

    /** The first board in range, or null. */
    public static synchronized BmsBoard get() {
        return IN_RANGE.isEmpty() ? null : IN_RANGE.get(0);
    }

    public static synchronized BmsBoard find(String mac) {
        for (BmsBoard board : IN_RANGE) {
            if (board.mac != null && board.mac.equalsIgnoreCase(mac)) {
                return board;
            }
        }
        return null;
    }

    public static synchronized boolean isInRange(BmsBoard board) {
        return board != null && IN_RANGE.contains(board);
    }

    public static synchronized List<BmsBoard> inRange() {
        return new ArrayList<>(IN_RANGE);
    }

    public static synchronized void add(BmsBoard board) {
        if (board != null && !IN_RANGE.contains(board)) {
            IN_RANGE.add(board);
        }
    }

    public static synchronized void remove(BmsBoard board) {
        IN_RANGE.remove(board);
    }

    public static synchronized void removeAll() {
        IN_RANGE.clear();
    }

    // ---- state ----

    public String name = "BMS-StandIn";
    /** Upper-case, as BluetoothAdapter.getRemoteDevice wants it. */
    public String mac = "C8:47:8C:00:00:01";
    public int rssi = -60;
    /** The service the board advertises and offers. */
    public UUID serviceUuid = SERVICE_FEE0;
    /** FEE1 is notify-only unless this is set; then it takes writes too. */
    public boolean fee1Writable = false;

    public int version = 0x10;
    public int address = 0x00;

    public int parallelCount = 1;
    /** signed, 10 mA units */
    public int current = -1250;
    /** mV; the default is the sum of the default cells */
    public int voltage;
    /** 10 mAh units */
    public int remainCapacity = 6800;
    public int fullCapacityValid = 1;
    public int fullCapacity = 10000;
    public int designCapacity = 10000;
    public int cycleCount = 23;
    public int soc = 68;
    public int soh = 98;
    public int status = 0x0000;

    /** mV */
    public List<Integer> cellVoltages = new ArrayList<>(Arrays.asList(
            3302, 3310, 3298, 3305, 3312, 3307, 3301, 3296,
            3309, 3304, 3311, 3300, 3306, 3299, 3303, 3308));
    /** 0.1 K units: 2981 is 25.1 C */
    public List<Integer> cellTemperatures = new ArrayList<>(Arrays.asList(2981, 2985, 2978, 2990));
    public List<Integer> fetTemperatures = new ArrayList<>(Arrays.asList(3012));
    public List<Integer> envTemperatures = new ArrayList<>(Arrays.asList(2975));

    public int protection0 = 0;
    public int protection1 = 0;
    public int system0 = 0x01;
    public int system1 = 0;
    public int error0 = 0;
    public int error1 = 0;
    public int error2 = 0;
    public int error3 = 0;
    public int warning0 = 0;
    public int warning1 = 0;

    public String serialNumber = "BMS20240315001";
    public String softwareVersion = "V1.2.0";
    public String systemName = "StandIn 16S LFP";

    public List<BmsRecord> records = new ArrayList<>(Arrays.asList(
            new BmsRecord(2024, 5, 12, 8, 30, 15, -1500, 52400,
                    new int[]{0x01, 0, 0, 0}, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0}),
            new BmsRecord(2024, 6, 1, 14, 5, 42, 2000, 56800,
                    new int[]{0, 0, 0, 0}, new int[]{0x01, 0, 0, 0}, new int[]{0, 0, 0, 0}),
            new BmsRecord(2024, 7, 20, 23, 59, 8, 0, 49600,
                    new int[]{0, 0x02, 0, 0}, new int[]{0, 0x04, 0, 0}, new int[]{0x01, 0, 0, 0})));

    /** Groups for cid3 1..14, in that order; see group(int). Values are raw (shown as value * xs). */
    public List<ParamGroup> groups = new ArrayList<>(Arrays.asList(
            new ParamGroup(1, new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1}, signedAt(11, 9),
                    new long[]{3650, 3550, 1000, 3700, 1000, 3600, 2000, 3750, 2000, -50, 95}),
            new ParamGroup(2, new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, signedAt(10),
                    new long[]{2700, 2900, 1000, 2600, 1000, 2800, 2000, 2500, 2000, 50}),
            new ParamGroup(3, new int[]{2, 2}, signedAt(2),
                    new long[]{3400, 600}),
            new ParamGroup(4, new int[]{4, 4, 2, 4, 2, 2, 1}, signedAt(7, 5),
                    new long[]{58400, 56000, 1000, 59000, 2000, -50, 95}),
            new ParamGroup(5, new int[]{4, 4, 2, 4, 2, 2}, signedAt(6),
                    new long[]{43200, 46400, 1000, 41600, 2000, 50}),
            new ParamGroup(6, new int[]{2, 2, 2, 2, 1, 2}, signedAt(6, 5),
                    new long[]{5000, 6000, 2000, 30000, 5, -50}),
            new ParamGroup(7, new int[]{2, 2, 2, 2, 2, 2, 1, 2}, signedAt(8, 0, 1, 3),
                    new long[]{-10000, -15000, 2000, -20000, 100, 30000, 5, 50}),
            new ParamGroup(8, new int[]{4, 2, 2, 1, 2}, signedAt(5, 0),
                    new long[]{-6000, 200, 30000, 5, 50}),
            new ParamGroup(9, new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, signedAt(10, 5, 6, 8),
                    new long[]{55, 50, 2000, 60, 2000, 20, 25, 2000, 20, 2000}),
            new ParamGroup(10, new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, signedAt(10, 5, 6, 8),
                    new long[]{60, 55, 2000, 65, 2000, 22, 27, 2000, 21, 2000}),
            new ParamGroup(11, new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, signedAt(10, 5, 6, 8),
                    new long[]{70, 65, 2000, 75, 2000, 30, 35, 2000, 25, 2000}),
            new ParamGroup(12, new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, signedAt(10, 5, 6, 8),
                    new long[]{85, 75, 2000, 90, 2000, 40, 45, 2000, 35, 2000}),
            new ParamGroup(13, new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, signedAt(10, 5, 6, 8),
                    new long[]{100, 90, 2000, 110, 2000, 20, 25, 2000, 20, 2000}),
            new ParamGroup(14, new int[]{1, 1, 1}, signedAt(3),
                    new long[]{5, 10, 20})));

    /** Bytes written to the board that do not yet make a whole frame. */
    private byte[] input = new byte[0];

    public BmsBoard() {
        int sum = 0;
        for (int v : cellVoltages) {
            sum += v;
        }
        voltage = sum;
    }

    private static boolean[] signedAt(int count, int... indexes) {
        boolean[] signed = new boolean[count];
        for (int i : indexes) {
            signed[i] = true;
        }
        return signed;
    }

    /** The group read by C0/cid3 and written by C1/cid3, or null outside 1..14. */
    public ParamGroup group(int cid3) {
        for (ParamGroup group : groups) {
            if (group.cid3 == cid3) {
                return group;
            }
        }
        return null;
    }

    /** GATT properties of a characteristic of the board, 0 when it has no such one. */
    public int properties(UUID service, UUID characteristic) {
        if (service == null || !service.equals(serviceUuid)) {
            return 0;
        }
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if (NOTIFY_FEE1.equals(characteristic)) {
            return BluetoothGattCharacteristic.PROPERTY_NOTIFY | (fee1Writable ? write : 0);
        }
        if (WRITE_FEE2.equals(characteristic)) {
            return write;
        }
        return 0;
    }

    // ---- frames in ----

    /** Forgets bytes of an unfinished frame (a new link starts clean). */
    public synchronized void clearInput() {
        input = new byte[0];
    }

    /**
     * Takes one written packet. Once the bytes held make a whole frame (by its LENGTH), the frame
     * is checked and answered. Returns the reply bytes (one or more frames), or null for none yet.
     */
    public synchronized byte[] receive(byte[] packet) {
        if (packet != null) {
            input = concat(input, packet);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            // bytes before an SOI are noise
            int start = -1;
            for (int i = 0; i + 1 < input.length; i++) {
                if (input[i] == 0x37 && input[i + 1] == 0x45) {
                    start = i;
                    break;
                }
            }
            if (start < 0) {
                boolean halfSoi = input.length > 0 && input[input.length - 1] == 0x37;
                input = halfSoi ? new byte[]{0x37} : new byte[0];
                break;
            }
            input = Arrays.copyOfRange(input, start, input.length);
            if (input.length < 8) {
                break;
            }
            if (Tool.bytesToLengthBytes(new byte[]{input[6], input[7]})[0] != input[6]) {
                // the length cannot be trusted, so the frame's end cannot be found: answer, drop all
                byte[] reply = reply(RTN_LCHKSUM, input[5], 0, null);
                out.write(reply, 0, reply.length);
                input = new byte[0];
                break;
            }
            int total = 11 + lenId(input);
            if (input.length < total) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(input, 0, total);
            input = Arrays.copyOfRange(input, total, input.length);
            byte[] reply = answer(frame);
            if (reply != null) {
                out.write(reply, 0, reply.length);
            }
        }
        return out.size() == 0 ? null : out.toByteArray();
    }

    /**
     * Checks one whole request frame and answers it. Returns the reply frame, or null when the
     * frame is dropped (no SOI).
     */
    public synchronized byte[] answer(byte[] frame) {
        if (frame == null || frame.length < 11 || frame[0] != 0x37 || frame[1] != 0x45) {
            return null;
        }
        int cid2 = frame[5] & 0xFF;
        int lenId = lenId(frame);
        int cid3 = lenId >= 4 && frame.length > 9 ? frame[9] & 0xFF : 0;
        if (frame[4] != 0x46) {
            return reply(RTN_FORMAT, cid2, cid3, null);
        }
        if (Tool.bytesToLengthBytes(new byte[]{frame[6], frame[7]})[0] != frame[6]) {
            return reply(RTN_LCHKSUM, cid2, cid3, null);
        }
        if (frame.length != 11 + lenId || frame[frame.length - 1] != 0x0D) {
            return reply(RTN_FORMAT, cid2, cid3, null);
        }
        byte[] summed = Arrays.copyOfRange(frame, 2, 8 + lenId);
        byte[] chksum = Tool.bytesToChkSumBytes(summed);
        if (chksum[0] != frame[8 + lenId] || chksum[1] != frame[9 + lenId]) {
            return reply(RTN_CHKSUM, cid2, cid3, null);
        }
        byte[] info = Arrays.copyOfRange(frame, 8, 8 + lenId);
        if (lenId != 0 && (lenId < 4 || (lenId > 4 && lenId <= 8))) {
            return reply(RTN_FORMAT, cid2, cid3, null);
        }
        if (lenId >= 4 && ((info[0] & 0xFF) != cid2 || info[2] != (byte) 0xC5 || info[3] != 0x5C)) {
            return reply(RTN_FORMAT, cid2, cid3, null);
        }
        byte[] data = new byte[0];
        if (lenId > 8) {
            data = Arrays.copyOfRange(info, 4, lenId - 4);
            if (!Arrays.equals(Tool.crc32(data), Arrays.copyOfRange(info, lenId - 4, lenId))) {
                return reply(RTN_DATA, cid2, cid3, null);
            }
        }
        if (cid2 != 0xA0) {
            if (frame[2] != (byte) version) {
                return reply(RTN_VER, cid2, cid3, null);
            }
            if (frame[3] != (byte) address) {
                return reply(RTN_ADR, cid2, cid3, null);
            }
        }
        return command(cid2, cid3, data);
    }

    private static int lenId(byte[] frame) {
        return ((frame[6] & 0x0F) << 8) | (frame[7] & 0xFF);
    }

    // ---- commands ----

    private byte[] command(int cid2, int cid3, byte[] data) {
        switch (cid2) {
            case 0xA0:
                return reply(RTN_OK, cid2, cid3, new byte[]{(byte) version});
            case 0xB0:
                return reply(RTN_OK, cid2, cid3, packAnalog());
            case 0xB1:
                return reply(RTN_OK, cid2, cid3, pfStatus());
            case 0xA1: {
                byte[] sn = serialNumber == null ? new byte[0] : serialNumber.getBytes(StandardCharsets.UTF_8);
                return reply(RTN_OK, cid2, cid3, concat(new byte[]{(byte) sn.length}, sn));
            }
            case 0xC2: {
                if (cid3 != 0x07) {
                    return reply(RTN_DATA, cid2, cid3, null);
                }
                byte[] ver = softwareVersion == null ? new byte[0] : softwareVersion.getBytes(StandardCharsets.UTF_8);
                return reply(RTN_OK, cid2, cid3, concat(new byte[]{(byte) ver.length}, ver));
            }
            case 0xA3: {
                byte[] text = systemName == null ? new byte[0] : systemName.getBytes(StandardCharsets.UTF_8);
                return reply(RTN_OK, cid2, cid3, concat(text, new byte[]{0}));
            }
            case 0xB8:
                if (cid3 == 0x01) {
                    return reply(RTN_OK, cid2, cid3, Tool.signedIntToBytes(records.size(), 2));
                }
                if (cid3 == 0x02 && data.length == 2) {
                    int index = Tool.bytesToDecimal(data);
                    if (index >= 1 && index <= records.size()) {
                        return reply(RTN_OK, cid2, cid3, record(records.get(index - 1)));
                    }
                }
                return reply(RTN_DATA, cid2, cid3, null);
            case 0xC0: {
                ParamGroup group = group(cid3);
                if (group == null) {
                    return reply(RTN_DATA, cid2, cid3, null);
                }
                return reply(RTN_OK, cid2, cid3, groupPayload(group));
            }
            case 0xC1: {
                ParamGroup group = group(cid3);
                if (group == null || data.length != group.payloadLength()) {
                    return reply(RTN_DATA, cid2, cid3, null);
                }
                long[] values = new long[group.lengths.length];
                int index = 2;
                for (int i = 0; i < values.length; i++) {
                    byte[] item = Arrays.copyOfRange(data, index, index + group.lengths[i]);
                    values[i] = Parser.getValue(group.lengths[i], item, 1, group.signed[i]);
                    index += group.lengths[i];
                }
                group.values = values;
                return reply(RTN_OK, cid2, cid3, null);
            }
            default:
                return reply(RTN_CID2, cid2, cid3, null);
        }
    }

    /** Layout of the app's Parser.parserB000. */
    private byte[] packAnalog() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(parallelCount);
        put(out, current, 2);
        put(out, voltage, 4);
        put(out, remainCapacity, 2);
        out.write(fullCapacityValid);
        put(out, fullCapacity, 2);
        put(out, designCapacity, 2);
        put(out, cycleCount, 2);
        out.write(soc);
        out.write(soh);
        put(out, status, 2);
        putList(out, cellVoltages);
        putList(out, cellTemperatures);
        putList(out, fetTemperatures);
        putList(out, envTemperatures);
        return out.toByteArray();
    }

    /**
     * Layout of the app's Parser.parserB100: bytes 0..1, four sections each a count and that many
     * status bytes (cells, cell temperatures, FET and environment temperatures, all 0), then 20
     * status bytes whose 3rd, 4th, 11th, 12th and 15th..20th are the ten flag bytes.
     */
    private byte[] pfStatus() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(parallelCount);
        int[] sections = {size(cellVoltages), size(cellTemperatures), size(fetTemperatures), size(envTemperatures)};
        for (int count : sections) {
            out.write(count);
            for (int i = 0; i < count; i++) {
                out.write(0);
            }
        }
        byte[] block = new byte[20];
        block[2] = (byte) protection0;
        block[3] = (byte) protection1;
        block[10] = (byte) system0;
        block[11] = (byte) system1;
        block[14] = (byte) error0;
        block[15] = (byte) error1;
        block[16] = (byte) error2;
        block[17] = (byte) error3;
        block[18] = (byte) warning0;
        block[19] = (byte) warning1;
        out.write(block, 0, block.length);
        return out.toByteArray();
    }

    /** Layout of the app's Parser.parserB802, 33 bytes. */
    private static byte[] record(BmsRecord record) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        put(out, record.packedTime(), 4);
        put(out, record.current, 2);
        put(out, record.voltage, 4);
        put(out, 0, 8);
        putBytes(out, record.warning);
        putBytes(out, record.protection);
        put(out, 0, 2);
        putBytes(out, record.error);
        return out.toByteArray();
    }

    /** Byte 0, the device number, then the entries big-endian in their lengths. */
    private static byte[] groupPayload(ParamGroup group) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(group.deviceNumber);
        for (int i = 0; i < group.lengths.length; i++) {
            put(out, group.values[i], group.lengths[i]);
        }
        return out.toByteArray();
    }

    // ---- frames out ----

    /**
     * A reply frame: SOI, VER, ADR, CID1, RTN, LENGTH, INFO (request CID2, CID3, C5 5C, then data
     * and its CRC32 when there is data), CHKSUM, EOI.
     */
    public byte[] reply(int rtn, int cid2, int cid3, byte[] data) {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(cid2);
        info.write(cid3);
        info.write(0xC5);
        info.write(0x5C);
        if (data != null && data.length > 0) {
            info.write(data, 0, data.length);
            byte[] crc = Tool.crc32(data);
            info.write(crc, 0, crc.length);
        }
        byte[] infoBytes = info.toByteArray();
        byte[] length = Tool.bytesToLengthBytes(Tool.shortToByteArray((short) infoBytes.length));

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(version);
        body.write(address);
        body.write(0x46);
        body.write(rtn);
        body.write(length, 0, length.length);
        body.write(infoBytes, 0, infoBytes.length);
        byte[] bodyBytes = body.toByteArray();
        byte[] chksum = Tool.bytesToChkSumBytes(bodyBytes);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x37);
        out.write(0x45);
        out.write(bodyBytes, 0, bodyBytes.length);
        out.write(chksum, 0, chksum.length);
        out.write(0x0D);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static void put(ByteArrayOutputStream out, long value, int len) {
        out.write(Tool.signedIntToBytes((int) value, len), 0, len);
    }

    private static void putBytes(ByteArrayOutputStream out, int[] values) {
        for (int i = 0; i < 4; i++) {
            out.write(values != null && i < values.length ? values[i] : 0);
        }
    }

    private static void putList(ByteArrayOutputStream out, List<Integer> values) {
        out.write(size(values));
        if (values != null) {
            for (Integer v : values) {
                put(out, v == null ? 0 : v, 2);
            }
        }
    }

    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
