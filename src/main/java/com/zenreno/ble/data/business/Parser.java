/*
 * Decodes the info payloads of device responses into model objects. Each public static method
 * takes one ResponseData, reads its info bytes at fixed or length-prefixed offsets, and returns a
 * filled object, a list of ProtectionParam items or a single number. The methods share no state
 * and can be called in any order, since each uses only the bytes it is given and, where needed,
 * strings from the Context. Multi-byte numbers go through Tool helpers or the shared getValue,
 * which applies signedness and a scale factor. Only the pack-analog and history-record parsers
 * catch exceptions and return null; the others let bad reads throw to the caller.
 */
package com.zenreno.ble.data.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenreno.R;
import com.zenreno.ble.data.ByteList;
import com.zenreno.ble.data.ResponseData;
import com.zenreno.ble.data.Tool;
import com.zenreno.model.IntegerModel;
import com.zenreno.util.Helper;
import com.clj.fastble.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * API协议解析
 */

public class Parser {

    /**
     * Builds a ProtocolVersion from the response address and the first info byte. A missing or
     * empty payload throws nothing; the default version is used instead.
     */
    public static ProtocolVersion parserA000(ResponseData responseData) {
        // Fallback when there is no info byte: a null info object, null data or a zero-length
        // array all report version 0x10.
        byte ver = 0x10;
        // The checks run left to right and stop at the first failure, so getInfo() is never
        // dereferenced while it is null.
        if (responseData.getInfo() != null && responseData.getInfo().getInfoData() != null && responseData.getInfo().getInfoData().length > 0)
            ver = responseData.getInfo().getInfoData()[0];
        ProtocolVersion veradr = new ProtocolVersion();
        veradr.setAddress(responseData.getAdr());
        veradr.setVersion(ver);
        // Logs at error level on every call, whether or not the fallback was used.
        Log.e("Parser", veradr.toString());
        return veradr;
    }

    /**
     * Parses the pack analog block by walking one running index through the payload. Any read past
     * the end, or an empty FET or environment temperature list, throws inside the try and makes
     * the method return null instead of a partial result.
     */
    public static PackAnalog parserB000(ResponseData responseData) {
        // Stays null unless the whole block parses; if a later step throws after construction, the
        // catch sets it back to null.
        PackAnalog packAnalog = null;
        try {
            int index;   //表明当前解析内容
            // A null info object also ends in the catch, because getInfo() is dereferenced inside
            // the try.
            byte[] data = responseData.getInfo().getInfoData();
            // Byte 0 is skipped, and the fixed header fields follow from byte 1 in the order read
            // below.
            index = 1;

            byte parallelNum = data[index];
            index++;   //并联数

            // Current is the only header field decoded as signed, through the two-byte signed
            // branch of getValue with a scale of 1.
            long current = getValue(2, new byte[]{data[index], data[index + 1]}, 1, true);
            index += 2;

            // Voltage takes four bytes, and the capacities and cycle count below take two each.
            // These widths fix every later offset, so changing one shifts all the fields after it.
            long voltage = Tool.bytesToDecimal(new byte[]{data[index], data[index + 1], data[index + 2], data[index + 3]});
            index += 4;

            long remainCapacity = Tool.bytesToDecimal(new byte[]{data[index], data[index + 1]});
            index += 2;

            byte totalCapacityAllow = data[index];
            index++;

            long totalCapacity = Tool.bytesToDecimal(new byte[]{data[index], data[index + 1]});
            index += 2;

            long designCapacity = Tool.bytesToDecimal(new byte[]{data[index], data[index + 1]});
            index += 2;

            long cycleCount = Tool.bytesToDecimal(new byte[]{data[index], data[index + 1]});
            index += 2;

            // SOC and SOH are single bytes widened straight from Java's signed byte, so a raw byte
            // of 0x80 or above becomes a negative int.
            int soc = data[index];
            index += 1;

            int soh = data[index];
            index += 1;

            long handStatus = Tool.bytesToDecimal(new byte[]{data[index], data[index + 1]});
            index += 2;

            // Length-prefixed list: a count byte n, then n two-byte values, with batteryEndIndex
            // pointing at the first byte of the last value. Example: a count byte at index 20 with
            // n = 3 gives end 26. The values are read at 21, 23 and 25, and index ends at 27,
            // which is the next count byte.
            int batteryVoltageCount = data[index]; //电芯数量
            int batteryEndIndex = index + (batteryVoltageCount * 2);

            index += 1;

            List<Integer> cellVoltage = new ArrayList<>();
            // The <= test yields exactly n reads. With n = 0 the end equals the count's own index,
            // index is already one past it, and the list stays empty. A count byte of 0x80 or
            // above is negative as an int and also gives an empty list.
            while (index <= batteryEndIndex) {
                long batteryVoltage = Tool.bytesToDecimal(new byte[]{data[index], data[index + 1]});
                cellVoltage.add((int) batteryVoltage);
                index += 2;
            }

            // Temperature list with the same count-plus-pairs layout; it starts right where the
            // cell list ended.
            int BTNCount = data[index]; //BTN数量
            int BTNEndIndex = index + (BTNCount * 2);
            index += 1;

            List<Integer> temperatures = new ArrayList<>();
            while (index <= BTNEndIndex) {
                long batteryTemperature = Tool.bytesToDecimal(new byte[]{data[index], data[index + 1]});
                temperatures.add((int) batteryTemperature);
                index += 2;
            }

            // The FET list uses the same layout. The first entry is also stored on its own below,
            // so this list must not be empty.
            int fetCount = data[index]; //FET数量
            int fetEndIndex = index + (fetCount * 2);
            index += 1;

            List<Integer> fetTempers = new ArrayList<>();
            while (index <= fetEndIndex) {
                long fetTemper = Tool.bytesToDecimal(new byte[]{data[index], data[index + 1]});
                fetTempers.add((int) fetTemper);
                index += 2;
            }

            // The environment temperatures close the block with the same layout, and no bytes
            // after this list are read.
            int envTempCount = data[index];
            int endEnvIndex = index + (envTempCount * 2);
            index += 1;

            List<Integer> envTempers = new ArrayList<>();
            while (index <= endEnvIndex) {
                long envTemper = Tool.bytesToDecimal(new byte[]{data[index], data[index + 1]});
                envTempers.add((int) envTemper);
                index += 2;
            }

            // All reads are done at this point; the remaining steps only fill the object and
            // compute the extremes from the lists.
            packAnalog = new PackAnalog();
            packAnalog.setSoc(soc);
            packAnalog.setSoh(soh);
            packAnalog.setVoltage((int) voltage);
            packAnalog.setCurrent((int) current);
            packAnalog.setDesignCapacity((int) designCapacity);
            packAnalog.setFullCapacity((int) totalCapacity);
            packAnalog.setRemainCapacity((int) remainCapacity);
            packAnalog.setCycleCount((int) cycleCount);
            packAnalog.setCellVoltage(cellVoltage);
            packAnalog.setTemperatures(temperatures);
            // get(0) throws when the FET count was 0. The catch below turns that into a null
            // result.
            packAnalog.setFetTemperature(fetTempers.get(0));
            packAnalog.setInternalTemperature(envTempers.get(0));
            // The full FET and environment lists are stored alongside the first entries set just
            // above.
            packAnalog.setFetTempers(fetTempers);
            packAnalog.setInternalTempers(envTempers);

            //电芯电压信息
            int cellVoltageMin = 0;
            int cellVoltageMinIndex = -1;
            int cellVoltageMax = 0;
            int cellVoltageMaxIndex = -1;
            // Defaults for an empty cell list: min and max are 0 and both indexes are -1, so an
            // index of -1 marks that no cell was read, distinct from a real cell 0.
            if (Helper.isListValid(cellVoltage)) {
                cellVoltageMin = cellVoltage.get(0);
                cellVoltageMax = cellVoltage.get(0);
                cellVoltageMinIndex = 0;
                cellVoltageMaxIndex = 0;
                // Strict comparisons keep the first index on ties. Example: voltages 3300, 3280,
                // 3280, 3310 give min 3280 at index 1 and max 3310 at index 3. The loop starts at
                // 0, which only re-checks the seed.
                for (int i = 0, len = cellVoltage.size(); i < len; i++) {
                    int itemValue = cellVoltage.get(i);
                    if (itemValue < cellVoltageMin) {
                        cellVoltageMin = itemValue;
                        cellVoltageMinIndex = i;
                    }
                    if (itemValue > cellVoltageMax) {
                        cellVoltageMax = itemValue;
                        cellVoltageMaxIndex = i;
                    }
                }
            }
            packAnalog.setCellVoltageMin(cellVoltageMin);
            packAnalog.setCellVoltageMinIndex(cellVoltageMinIndex);
            packAnalog.setCellVoltageMax(cellVoltageMax);
            packAnalog.setCellVoltageMaxIndex(cellVoltageMaxIndex);

            //电芯温度
            int temperMin = 0;
            int temperMinIndex = -1;
            int temperMax = 0;
            int temperMaxIndex = -1;
            // Same extreme search for the temperature list, with the same defaults of 0 and -1
            // when it is empty.
            if (Helper.isListValid(temperatures)) {
                temperMin = temperatures.get(0);
                temperMinIndex = 0;
                temperMax = temperatures.get(0);
                temperMaxIndex = 0;
                for (int i = 0, len = temperatures.size(); i < len; i++) {
                    int itemValue = temperatures.get(i);
                    if (itemValue < temperMin) {
                        temperMin = itemValue;
                        temperMinIndex = i;
                    }
                    if (itemValue > temperMax) {
                        temperMax = itemValue;
                        temperMaxIndex = i;
                    }
                }
            }
            packAnalog.setTemperMax(temperMax);
            packAnalog.setTemperMaxIndex(temperMaxIndex);
            packAnalog.setTemperMin(temperMin);
            packAnalog.setTemperMinIndex(temperMinIndex);
            // The toString() of the filled object is logged on every successful parse.
            Log.e("Parser", "packAnalog:" + packAnalog.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Prints the stack trace and discards any partly filled object.
            packAnalog = null;
        }
        return packAnalog;
    }

    /**
     * Reads a length-prefixed serial number: byte 0 holds the length, and that many following
     * bytes are decoded as UTF-8. A payload of zero or one byte leaves the serial number untouched
     * by this method.
     */
    public static SystemInfo parserA100(ResponseData responseData) {
        SystemInfo systemInfo = new SystemInfo();
        byte[] data = responseData.getInfo().getInfoData();
        // The check only ensures that a length byte and one more byte exist. A length larger than
        // the remaining bytes throws ArrayIndexOutOfBoundsException to the caller, since there is
        // no catch here.
        if (data.length > 1) {
            int SNStringLen = Tool.bytesToDecimal(new byte[]{data[0]});
            ByteList snList = new ByteList();
            // Copies bytes 1 through the length. Example: data {3, a, b, c, d} copies a, b and c
            // and ignores d; a length of 0 yields an empty string.
            for (int i = 1; i < SNStringLen + 1; i++) {
                snList.add(data[i]);
            }
            systemInfo.setSeriesNumber(new String(snList.toArray(), StandardCharsets.UTF_8));
        }
        // Logged whether or not the serial number was set above.
        Log.e("Parser","SeriesNumber:"+systemInfo.getSeriesNumber());
        return systemInfo;
    }

    /**
     * Decodes the payload as a UTF-8 name that ends at the first zero byte, or at the array end
     * when there is no zero byte.
     */
    public static SystemInfo parserA300(ResponseData responseData) {
        SystemInfo systemInfo = new SystemInfo();
        byte[] data = responseData.getInfo().getInfoData();
        int endIndex = data.length;
        // Finds the terminator. Example: bytes {x, y, 0, z} give endIndex 2, so only x and y are
        // decoded. A leading zero or an empty array gives an empty name.
        for (int i = 0, len = data.length; i < len; i++) {
            if (data[i] == 0x00) {
                endIndex = i;
                break;
            }
        }
        ByteList byteList = new ByteList();
        for (int i = 0, len = endIndex; i < len; i++) {
            byteList.add(data[i]);
        }
        String systemName = new String(byteList.toArray(), StandardCharsets.UTF_8);
        systemInfo.setSystemName(systemName);
        return systemInfo;
    }

    /**
     * Treats everything after byte 0 as a UTF-8 software version string.
     */
    public static SystemInfo parserC207(ResponseData responseData) {
        SystemInfo systemInfo = new SystemInfo();
        byte[] data = responseData.getInfo().getInfoData();
        ByteList byteList = new ByteList();
        // Starting at 1 skips the first byte. A one-byte or empty payload gives an empty string,
        // because the loop does not run.
        for (int i = 1; i < data.length; i++) {
            byteList.add(data[i]);
        }
        systemInfo.setSoftwareVer(new String(byteList.toArray(), StandardCharsets.UTF_8));
        Log.e("Parser", systemInfo.toString());
        return systemInfo;
    }

    /**
     * Locates the status bytes behind four variable-length blocks and splits each one into bits
     * with Tool.getBitValues. There is no bounds check or catch, so a short or inconsistent
     * payload throws to the caller.
     */
    public static PFStatus parserB100(ResponseData responseData) {
        PFStatus pfStatus = new PFStatus();
        byte[] data = responseData.getInfo().getInfoData();

        // Each block is a count byte followed by that many bytes. M is read at index 2, and each
        // later count sits right after the previous block. Example: M = 2, N = 0, X = 1 and Y = 0
        // put N at 5, X at 6 and Y at 8.
        int M = data[2];
        int N = data[M + 3];
        int X = data[M + 4 + N];
        int Y = data[M + 5 + N + X];
        // ADD is the index of the last byte of the fourth block (its count byte when Y is 0), so
        // ADD + 1 is the first byte after it. With all counts 0, ADD is 5 and the status bytes
        // below sit at 8, 9, 16, 17, 20 to 23, 24 and 25.
        int ADD = 5 + M + N + X + Y;

        // Only these ten bytes are read. The bytes at ADD + 1, ADD + 2, ADD + 5 to ADD + 10, ADD +
        // 13 and ADD + 14 are skipped.
        byte protection0 = data[ADD + 3];
        byte protection1 = data[ADD + 4];
        byte system0 = data[ADD + 11];
        byte system1 = data[ADD + 12];

        byte error0 = data[ADD + 15];
        byte error1 = data[ADD + 16];
        byte error2 = data[ADD + 17];
        byte error3 = data[ADD + 18];
        byte warning0 = data[ADD + 19];
        byte warning1 = data[ADD + 20];

        // Each field gets the per-bit array for one byte, in the bit order that Tool.getBitValues
        // produces.
        pfStatus.setProtection0(Tool.getBitValues(protection0));
        pfStatus.setProtection1(Tool.getBitValues(protection1));
        pfStatus.setSystem0(Tool.getBitValues(system0));
        pfStatus.setSystem1(Tool.getBitValues(system1));
        pfStatus.setError0(Tool.getBitValues(error0));
        pfStatus.setError1(Tool.getBitValues(error1));
        pfStatus.setError2(Tool.getBitValues(error2));
        pfStatus.setError3(Tool.getBitValues(error3));
        pfStatus.setWarning0(Tool.getBitValues(warning0));
        pfStatus.setWarning1(Tool.getBitValues(warning1));
        Log.e("Parser", pfStatus.toString());
        return pfStatus;
    }

    /**
     * Decodes one block of protection parameters. Byte 1 is the device number, and from byte 2 the
     * fields follow back to back with the widths in bytesLen. Each field becomes a ProtectionParam
     * carrying its raw bytes, decoded value, scale, unit, range bounds, step and hidden flag. The
     * names, units, xsArr and range arrays run parallel to bytesLen and must stay as long as the
     * loop count, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static List<ProtectionParam> parserC001(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();

        int index = 2;
        // Ten 2-byte fields, then one 1-byte field, make 21 bytes of values, so the payload needs
        // at least 23 bytes. A shorter one throws while copying, since nothing here catches it.
        int[] bytesLen = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1};
        String[] names = new String[]{
                context.getString(R.string.pro_0x01_2),
                context.getString(R.string.pro_0x01_3),
                context.getString(R.string.pro_0x01_4),
                context.getString(R.string.pro_0x01_5),
                context.getString(R.string.pro_0x01_6),
                context.getString(R.string.pro_0x01_7),
                context.getString(R.string.pro_0x01_8),
                context.getString(R.string.pro_0x01_9),
                context.getString(R.string.pro_0x01_10),
                context.getString(R.string.pro_0x01_11),
                context.getString(R.string.pro_0x01_12)
        };
        String[] units = new String[]{
                "mV",
                "mV",
                "ms",
                "mV",
                "ms",
                "mV",
                "ms",
                "mV",
                "ms",
                "mA",
                "%"
        };
        // Scale factors applied inside getValue; only field 9, the signed mA field, is multiplied
        // by 10.
        double[] xsArr = new double[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 10, 1};
        // Range start, end and step are stored on each item as given and are not checked against
        // the decoded value here.
        long[] rangeStart = new long[]{2000, 2000, 10, 2000, 10, 2000, 10, 2000, 10, -2000, 1};
        long[] rangeEnd = new long[]{5000, 5000, 19910, 5000, 19910, 5000, 19910, 5000, 19910, -200, 100};
        long[] rangeDiff = new long[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 1};
        {
            // Every item from one response shares this device number.
            byte deviceNum = data[1];
            for (int i = 0; i < 11; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                // Copies this field's bytes in payload order; index then moves past them, so the
                // next field starts right after.
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                // The block code stored on each item is fixed per method: 0x01 here, and 0x02 to
                // 0x0E in the methods below.
                item.setCid3((byte) 0x01);
                item.setName(names[i]);
                // Field 9 is the only signed field in this block. The flag is set before getValue,
                // so item.isSigned() reads it back on the next line.
                item.setSigned(i == 9);
                // Example: field 9, decoded by getValue's signed 2-byte branch as -150, is
                // multiplied by xs 10 and stored as -1500.
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], item.isSigned()));
                // The raw bytes and their width are kept alongside the decoded value.
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                // Fields 4 and 8 are marked hidden; the rest are not.
                item.setHide(i == 4 || i == 8);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Same layout as the 0x01 block with ten 2-byte fields, so the payload needs at least 22
     * bytes.
     */
    public static List<ProtectionParam> parserC002(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();

        int index = 2;
        int[] bytesLen = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x02_2),
                context.getString(R.string.pro_0x02_3),
                context.getString(R.string.pro_0x02_4),
                context.getString(R.string.pro_0x02_5),
                context.getString(R.string.pro_0x02_6),
                context.getString(R.string.pro_0x02_7),
                context.getString(R.string.pro_0x02_8),
                context.getString(R.string.pro_0x02_9),
                context.getString(R.string.pro_0x02_10),
                context.getString(R.string.pro_0x02_11)
        };
        String[] units = new String[]{
                "mV",
                "mV",
                "ms",
                "mV",
                "ms",
                "mV",
                "ms",
                "mV",
                "ms",
                "mA"
        };
        // The last field, in mA, is scaled by 10; the others by 1.
        double[] xsArr = new double[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 10};
        long[] rangeStart = new long[]{2000, 2000, 10, 2000, 10, 2000, 10, 2000, 10, 200};
        long[] rangeEnd = new long[]{4000, 4000, 19910, 4000, 19910, 4000, 19910, 4000, 19910, 2000};
        long[] rangeDiff = new long[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 10; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x02);
                item.setName(names[i]);
                // There is no setSigned call here, so every field goes through getValue's unsigned
                // branch. The last field's range of 200 to 2000 has no negative values, unlike the
                // signed mA field of the 0x01 block.
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], false));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                // Fields 4 and 8 are hidden, as in the 0x01 block.
                item.setHide(i == 4 || i == 8);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Reads two unsigned 2-byte mV fields from bytes 2 to 5, after the device number at byte 1, so
     * the payload needs at least 6 bytes.
     */
    public static List<ProtectionParam> parserC003(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();

        int index = 2;
        int[] bytesLen = new int[]{2, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x03_2),
                context.getString(R.string.pro_0x03_3)
        };
        String[] units = new String[]{
                "mV",
                "mV"
        };

        double[] xsArr = new double[]{1, 1};
        long[] rangeStart = new long[]{3000, 500};
        long[] rangeEnd = new long[]{5000, 4000};
        long[] rangeDiff = new long[]{10, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 2; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x03);
                item.setName(names[i]);
                // The scale is passed as the literal 1, equal to both xsArr entries, so the stored
                // value and the stored xs agree.
                item.setValue(getValue(curBytesLen, itemBytes, 1, false));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                // No hidden flag is set for either field.
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Same loop over seven fields of widths 4, 4, 2, 4, 2, 2 and 1. That is 19 bytes in all, so
     * the payload needs at least 21 bytes.
     */
    public static List<ProtectionParam> parserC004(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();

        int index = 2;
        int[] bytesLen = new int[]{4, 4, 2, 4, 2, 2, 1};
        String[] names = new String[]{
                context.getString(R.string.pro_0x04_2),
                context.getString(R.string.pro_0x04_3),
                context.getString(R.string.pro_0x04_4),
                context.getString(R.string.pro_0x04_5),
                context.getString(R.string.pro_0x04_6),
                context.getString(R.string.pro_0x04_7),
                context.getString(R.string.pro_0x04_8)
        };
        String[] units = new String[]{
                "mV",
                "mV",
                "ms",
                "mV",
                "ms",
                "mA",
                "%"
        };
        // Only field 5, in mA, is scaled by 10.
        double[] xsArr = new double[]{1, 1, 1, 1, 1, 10, 1};
        long[] rangeStart = new long[]{8000, 8000, 10, 8000, 10, -2000, 1};
        long[] rangeEnd = new long[]{100000, 100000, 19910, 100000, 19910, -200, 100};
        long[] rangeDiff = new long[]{10, 10, 10, 10, 10, 10, 1};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 7; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x04);
                item.setName(names[i]);
                // Field 5 is the signed one, with a range from -2000 to -200. The four-byte fields
                // stay unsigned and go through Tool.bytesToDecimalLong inside getValue.
                item.setSigned(i == 5);
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], item.isSigned()));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                // Fields 4 and 6 are hidden.
                item.setHide(i == 4 || i == 6);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Six fields of widths 4, 4, 2, 4, 2 and 2, 18 bytes after the device number, so the payload
     * needs at least 20 bytes. All fields are decoded unsigned.
     */
    public static List<ProtectionParam> parserC005(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();

        int index = 2;
        int[] bytesLen = new int[]{4, 4, 2, 4, 2, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x05_2),
                context.getString(R.string.pro_0x05_3),
                context.getString(R.string.pro_0x05_4),
                context.getString(R.string.pro_0x05_5),
                context.getString(R.string.pro_0x05_6),
                context.getString(R.string.pro_0x05_7)
        };

        String[] units = new String[]{
                "mV",
                "mV",
                "ms",
                "mV",
                "ms",
                "mA"
        };
        // The final mA field is scaled by 10, so an unsigned raw value of 150 is stored as 1500.
        double[] xsArr = new double[]{1, 1, 1, 1, 1, 10};
        long[] rangeStart = new long[]{8000, 8000, 10, 8000, 10, 200};
        long[] rangeEnd = new long[]{100000, 100000, 19910, 100000, 19910, 2000};
        long[] rangeDiff = new long[]{10, 10, 10, 10, 10, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 6; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x05);
                item.setName(names[i]);
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], false));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                // Only field 4 is hidden.
                item.setHide(i == 4);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Six fields of widths 2, 2, 2, 2, 1 and 2, 11 bytes after the device number, so the payload
     * needs at least 13 bytes.
     */
    public static List<ProtectionParam> parserC006(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();

        int index = 2;
        int[] bytesLen = new int[]{2, 2, 2, 2, 1, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x06_2),
                context.getString(R.string.pro_0x06_3),
                context.getString(R.string.pro_0x06_4),
                context.getString(R.string.pro_0x06_5),
                context.getString(R.string.pro_0x06_6),
                context.getString(R.string.pro_0x06_7)
        };
        String[] units = new String[]{
                "mA",
                "mA",
                "ms",
                "ms",
                "",
                "mA"
        };
        // The three mA fields (0, 1 and 5) are scaled by 10. Field 4 has no unit and a range of 1
        // to 30.
        double[] xsArr = new double[]{10, 10, 1, 1, 1, 10};
        long[] rangeStart = new long[]{1000, 1000, 0, 5000, 1, -2000};
        long[] rangeEnd = new long[]{500000, 500000, 60000, 60000, 30, -200};
        long[] rangeDiff = new long[]{500, 500, 100, 100, 1, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 6; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x06);
                item.setName(names[i]);
                // Only field 5 is signed; fields 0 and 1 are mA values read unsigned, with
                // positive ranges.
                item.setSigned(i == 5);
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], item.isSigned()));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                // No field in this block is marked hidden.
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Eight fields: seven 2-byte fields and one 1-byte field at position 6. The values span 15
     * bytes, so the payload needs at least 17.
     */
    public static List<ProtectionParam> parserC007(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();

        int index = 2;
        int[] bytesLen = new int[]{2, 2, 2, 2, 2, 2, 1, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x07_2),
                context.getString(R.string.pro_0x07_3),
                context.getString(R.string.pro_0x07_4),
                context.getString(R.string.pro_0x07_5),
                context.getString(R.string.pro_0x07_6),
                context.getString(R.string.pro_0x07_7),
                context.getString(R.string.pro_0x07_8),
                context.getString(R.string.pro_0x07_9)
        };
        String[] units = new String[]{
                "mA",
                "mA",
                "ms",
                "mA",
                "ms",
                "ms",
                "",
                "mA"
        };
        // Fields 0, 1, 3 and 7 are mA values scaled by 10.
        double[] xsArr = new double[]{10, 10, 1, 10, 1, 1, 1, 10};
        long[] rangeStart = new long[]{-500000, -500000, 0, -500000, 10, 5000, 1, 200};
        long[] rangeEnd = new long[]{-1000, -1000, 60000, -1000, 19910, 60000, 30, 2000};
        long[] rangeDiff = new long[]{500, 500, 100, 500, 10, 100, 1, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 8; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x07);
                item.setName(names[i]);
                // Fields 0, 1 and 3 are signed, matching their negative ranges, while field 7 is
                // unsigned with a range of 200 to 2000. Example: a signed raw -2000 in field 0 is
                // stored as -20000.
                item.setSigned(i == 0 || i == 1 || i == 3);
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], item.isSigned()));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                // No hidden flags are set in this block.
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Five fields of widths 4, 2, 2, 1 and 2, 11 bytes in all, so the payload needs at least 13
     * bytes.
     */
    public static List<ProtectionParam> parserC008(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();

        int index = 2;
        int[] bytesLen = new int[]{4, 2, 2, 1, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x08_2),
                context.getString(R.string.pro_0x08_3),
                context.getString(R.string.pro_0x08_4),
                context.getString(R.string.pro_0x08_5),
                context.getString(R.string.pro_0x08_6)
        };
        String[] units = new String[]{
                "mA",
                "us",
                "ms",
                "",
                "mA"
        };
        double[] xsArr = new double[]{10, 1, 1, 1, 10};
        long[] rangeStart = new long[]{-80000, 70, 5000, 1, 200};
        long[] rangeEnd = new long[]{-50000, 400, 60000, 30, 2000};
        long[] rangeDiff = new long[]{1000, 1, 100, 1, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 5; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x08);
                item.setName(names[i]);
                // Field 0 is the only signed four-byte field in the class, so it uses getValue's
                // four-byte signed branch before being scaled by 10.
                item.setSigned(i == 0);
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], item.isSigned()));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Ten 2-byte fields with K and ms units, 20 bytes after the device number, so the payload
     * needs at least 22 bytes. All scales are 1, so values are stored as decoded.
     */
    public static List<ProtectionParam> parserC009(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();
        int index = 2;
        int[] bytesLen = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x09_2),
                context.getString(R.string.pro_0x09_3),
                context.getString(R.string.pro_0x09_4),
                context.getString(R.string.pro_0x09_5),
                context.getString(R.string.pro_0x09_6),
                context.getString(R.string.pro_0x09_7),
                context.getString(R.string.pro_0x09_8),
                context.getString(R.string.pro_0x09_9),
                context.getString(R.string.pro_0x09_10),
                context.getString(R.string.pro_0x09_11)
        };
        String[] units = new String[]{
                "K",
                "K",
                "ms",
                "K",
                "ms",
                "K",
                "K",
                "ms",
                "K",
                "ms"
        };
        double[] xsArr = new double[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        long[] rangeStart = new long[]{20, 20, 10, 20, 10, 20, 20, 10, 20, 10};
        long[] rangeEnd = new long[]{150, 150, 19910, 150, 19910, 150, 150, 19910, 150, 19910};
        long[] rangeDiff = new long[]{1, 1, 10, 1, 10, 1, 1, 10, 1, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 10; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x09);
                item.setName(names[i]);
                // Fields 5, 6 and 8 are decoded as signed; the others are decoded as unsigned.
                item.setSigned(i == 5 || i == 6 || i == 8);
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], item.isSigned()));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                // The four ms fields, at positions 2, 4, 7 and 9, are hidden.
                item.setHide(i == 2 || i == 4 || i == 7 || i == 9);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Same widths, units, ranges, signed set and hidden set as the 0x09 block; only the block code
     * 0x0A and the name resources differ.
     */
    public static List<ProtectionParam> parserC00A(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();
        int index = 2;
        int[] bytesLen = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x0A_2),
                context.getString(R.string.pro_0x0A_3),
                context.getString(R.string.pro_0x0A_4),
                context.getString(R.string.pro_0x0A_5),
                context.getString(R.string.pro_0x0A_6),
                context.getString(R.string.pro_0x0A_7),
                context.getString(R.string.pro_0x0A_8),
                context.getString(R.string.pro_0x0A_9),
                context.getString(R.string.pro_0x0A_10),
                context.getString(R.string.pro_0x0A_11)
        };
        String[] units = new String[]{
                "K",
                "K",
                "ms",
                "K",
                "ms",
                "K",
                "K",
                "ms",
                "K",
                "ms"
        };
        double[] xsArr = new double[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        long[] rangeStart = new long[]{20, 20, 10, 20, 10, 20, 20, 10, 20, 10};
        long[] rangeEnd = new long[]{150, 150, 19910, 150, 19910, 150, 150, 19910, 150, 19910};
        long[] rangeDiff = new long[]{1, 1, 10, 1, 10, 1, 1, 10, 1, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 10; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x0A);
                item.setName(names[i]);
                item.setSigned(i == 5 || i == 6 || i == 8);
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], item.isSigned()));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                item.setHide(i == 2 || i == 4 || i == 7 || i == 9);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Matches the 0x09 and 0x0A blocks in widths, units, ranges, signed fields and hidden fields.
     * Items carry block code 0x0B and its own name resources.
     */
    public static List<ProtectionParam> parserC00B(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();
        int index = 2;
        int[] bytesLen = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x0B_2),
                context.getString(R.string.pro_0x0B_3),
                context.getString(R.string.pro_0x0B_4),
                context.getString(R.string.pro_0x0B_5),
                context.getString(R.string.pro_0x0B_6),
                context.getString(R.string.pro_0x0B_7),
                context.getString(R.string.pro_0x0B_8),
                context.getString(R.string.pro_0x0B_9),
                context.getString(R.string.pro_0x0B_10),
                context.getString(R.string.pro_0x0B_11)
        };
        String[] units = new String[]{
                "K",
                "K",
                "ms",
                "K",
                "ms",
                "K",
                "K",
                "ms",
                "K",
                "ms"
        };
        double[] xsArr = new double[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        long[] rangeStart = new long[]{20, 20, 10, 20, 10, 20, 20, 10, 20, 10};
        long[] rangeEnd = new long[]{150, 150, 19910, 150, 19910, 150, 150, 19910, 150, 19910};
        long[] rangeDiff = new long[]{1, 1, 10, 1, 10, 1, 1, 10, 1, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 10; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x0B);
                item.setName(names[i]);
                item.setSigned(i == 5 || i == 6 || i == 8);
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], item.isSigned()));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                item.setHide(i == 2 || i == 4 || i == 7 || i == 9);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Another copy of the 0x09 layout, for block code 0x0C: ten 2-byte fields from byte 2, signed
     * at 5, 6 and 8, with the ms fields hidden.
     */
    public static List<ProtectionParam> parserC00C(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();
        int index = 2;
        int[] bytesLen = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x0C_2),
                context.getString(R.string.pro_0x0C_3),
                context.getString(R.string.pro_0x0C_4),
                context.getString(R.string.pro_0x0C_5),
                context.getString(R.string.pro_0x0C_6),
                context.getString(R.string.pro_0x0C_7),
                context.getString(R.string.pro_0x0C_8),
                context.getString(R.string.pro_0x0C_9),
                context.getString(R.string.pro_0x0C_10),
                context.getString(R.string.pro_0x0C_11)
        };
        String[] units = new String[]{
                "K",
                "K",
                "ms",
                "K",
                "ms",
                "K",
                "K",
                "ms",
                "K",
                "ms"
        };
        double[] xsArr = new double[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        long[] rangeStart = new long[]{20, 20, 10, 20, 10, 20, 20, 10, 20, 10};
        long[] rangeEnd = new long[]{150, 150, 19910, 150, 19910, 150, 150, 19910, 150, 19910};
        long[] rangeDiff = new long[]{1, 1, 10, 1, 10, 1, 1, 10, 1, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 10; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x0C);
                item.setName(names[i]);
                item.setSigned(i == 5 || i == 6 || i == 8);
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], item.isSigned()));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                item.setHide(i == 2 || i == 4 || i == 7 || i == 9);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Same layout, ranges and signed set as the 0x09 block, with block code 0x0D; it differs only
     * in hiding more fields.
     */
    public static List<ProtectionParam> parserC00D(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();
        int index = 2;
        int[] bytesLen = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        String[] names = new String[]{
                context.getString(R.string.pro_0x0D_2),
                context.getString(R.string.pro_0x0D_3),
                context.getString(R.string.pro_0x0D_4),
                context.getString(R.string.pro_0x0D_5),
                context.getString(R.string.pro_0x0D_6),
                context.getString(R.string.pro_0x0D_7),
                context.getString(R.string.pro_0x0D_8),
                context.getString(R.string.pro_0x0D_9),
                context.getString(R.string.pro_0x0D_10),
                context.getString(R.string.pro_0x0D_11)
        };
        String[] units = new String[]{
                "K",
                "K",
                "ms",
                "K",
                "ms",
                "K",
                "K",
                "ms",
                "K",
                "ms"
        };
        double[] xsArr = new double[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        long[] rangeStart = new long[]{20, 20, 10, 20, 10, 20, 20, 10, 20, 10};
        long[] rangeEnd = new long[]{150, 150, 19910, 150, 19910, 150, 150, 19910, 150, 19910};
        long[] rangeDiff = new long[]{1, 1, 10, 1, 10, 1, 1, 10, 1, 10};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 10; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x0D);
                item.setName(names[i]);
                item.setSigned(i == 5 || i == 6 || i == 8);
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], item.isSigned()));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                // Seven of the ten fields are hidden here: the ms fields 2, 4, 7 and 9 plus the
                // signed fields 5, 6 and 8. Only fields 0, 1 and 3 stay visible.
                item.setHide(i == 2 || i == 4 || i == 5 || i == 6 || i == 7 || i == 8 || i == 9);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Three unsigned 1-byte percentage fields at bytes 2, 3 and 4, so the payload needs at least 5
     * bytes. Each has a range of 0 to 30 and a step of 1.
     */
    public static List<ProtectionParam> parserC00E(Context context, ResponseData responseData) {
        List<ProtectionParam> paramList = new ArrayList<>();
        byte[] data = responseData.getInfo().getInfoData();

        int index = 2;
        int[] bytesLen = new int[]{1, 1, 1};
        String[] names = new String[]{
                context.getString(R.string.pro_0x0E_2),
                context.getString(R.string.pro_0x0E_3),
                context.getString(R.string.pro_0x0E_4)
        };
        String[] units = new String[]{
                "%",
                "%",
                "%"
        };

        double[] xsArr = new double[]{1, 1, 1};
        long[] rangeStart = new long[]{0, 0, 0};
        long[] rangeEnd = new long[]{30, 30, 30};
        long[] rangeDiff = new long[]{1, 1, 1};
        {
            byte deviceNum = data[1];
            for (int i = 0; i < 3; i++) {
                int curBytesLen = bytesLen[i];
                byte[] itemBytes = new byte[curBytesLen];
                int k = 0;
                for (int j = index; j < index + curBytesLen; j++) {
                    itemBytes[k] = data[j];
                    k++;
                }
                index += curBytesLen;
                ProtectionParam item = new ProtectionParam();
                item.setDeviceNum(deviceNum);
                item.setCid3((byte) 0x0E);
                item.setName(names[i]);
                // No signed or hidden flag is set for these fields.
                item.setValue(getValue(curBytesLen, itemBytes, xsArr[i], false));
                item.setValueBytes(itemBytes);
                item.setValueByteLen(curBytesLen);
                item.setXs(xsArr[i]);
                item.setUnit(units[i]);
                item.setRangeStart(rangeStart[i]);
                item.setRangeEnd(rangeEnd[i]);
                item.setRangeDiff(rangeDiff[i]);
                paramList.add(item);
            }
        }
        return paramList;
    }

    /**
     * Returns a count decoded from the first two info bytes. A payload shorter than two bytes
     * throws ArrayIndexOutOfBoundsException to the caller.
     */
    public static short parserB801(ResponseData responseData) {
        byte[] data = responseData.getInfo().getInfoData();
        // The (short) cast keeps only the low 16 bits of the decoded number, so a result above
        // 32767 turns negative.
        short num = (short) Tool.bytesToDecimal(new byte[]{data[0], data[1]});
        Log.e("Parser", "len:" + data.length + ",num:" + num);
        return num;
    }

    /**
     * Decodes one history record: time, current, voltage and three groups of status bytes at fixed
     * offsets. The set bits of selected status bytes then become named IntegerModel entries. Any
     * exception returns null, including one from a payload shorter than 33 bytes or a time that
     * cannot be split.
     */
    public static RecordItem parserB802(Context context, ResponseData responseData) {
        RecordItem recordItem = null;
        try {
            byte[] data = responseData.getInfo().getInfoData();
            // Separate buffers keep each field's bytes, both for the decoders and for the hex
            // summary built at the end.
            byte[] timeBytes = new byte[4];
            byte[] currentBytes = new byte[2];
            byte[] voltageBytes = new byte[4];

            byte[] warningBytes = new byte[4];
            byte[] protectBytes = new byte[4];
            byte[] errorBytes = new byte[4];

            // Byte 0 is skipped. Time occupies bytes 1 to 4, current bytes 5 to 6 and voltage
            // bytes 7 to 10.
            int index = 1;
            timeBytes[0] = data[index];
            index++;
            timeBytes[1] = data[index];
            index++;
            timeBytes[2] = data[index];
            index++;
            timeBytes[3] = data[index];
            index++;

            currentBytes[0] = data[index];
            index++;
            currentBytes[1] = data[index];
            index++;

            voltageBytes[0] = data[index];
            index++;
            voltageBytes[1] = data[index];
            index++;
            voltageBytes[2] = data[index];
            index++;
            voltageBytes[3] = data[index];
            index++;

            // bytes 11..18 are not used here
            index += 8;

            // The warning bytes are 19 to 22, after the 8 skipped bytes.
            warningBytes[0] = data[index];
            index++;
            warningBytes[1] = data[index];
            index++;
            warningBytes[2] = data[index];
            index++;
            warningBytes[3] = data[index];
            index++;

            // The protection bytes are 23 to 26.
            protectBytes[0] = data[index];
            index++;
            protectBytes[1] = data[index];
            index++;
            protectBytes[2] = data[index];
            index++;
            protectBytes[3] = data[index];
            index++;

            // bytes 27..28 are not used here
            index += 2;

            // The error bytes are 29 to 32. The last read is index 32, so the payload must be at
            // least 33 bytes long.
            errorBytes[0] = data[index];
            index++;
            errorBytes[1] = data[index];
            index++;
            errorBytes[2] = data[index];
            index++;
            errorBytes[3] = data[index];
            index++;

            recordItem = new RecordItem();
            // parserDate turns the 4 time bytes into text, and this method's catch handles any
            // exception it throws.
            recordItem.setDate(parserDate(timeBytes));
            // Current goes through getValue's signed two-byte branch with a scale of 1, while
            // voltage is decoded by Tool.bytesToDecimal without any scale.
            recordItem.setCurrent((int) getValue(2, currentBytes, 1, true));
            recordItem.setVoltage(Tool.bytesToDecimal(voltageBytes));

            //告警条目
            List<IntegerModel> warning = new ArrayList<>();

            // Only the first 6 entries of the first warning byte's bit array are checked, one for
            // each name in wNames0.
            byte[] wBits0 = Tool.getBitValues(warningBytes[0]);
            String[] wNames0 = new String[]{
                    context.getString(R.string.status_warning_0),
                    context.getString(R.string.status_warning_1),
                    context.getString(R.string.status_warning_2),
                    context.getString(R.string.status_warning_3),
                    context.getString(R.string.status_warning_4),
                    context.getString(R.string.status_warning_5)
            };
            // Each entry above 0 adds an IntegerModel holding that entry and the matching name.
            // Zero entries add nothing, so an all-zero status byte yields no items.
            for (int i = 0; i < 6; i++) {
                byte b = wBits0[i];
                if (b > 0) {
                    warning.add(new IntegerModel(b, wNames0[i]));
                }
            }

            // The second warning byte maps all 8 entries. Warning bytes 2 and 3 appear only in the
            // hex summary.
            byte[] wBits1 = Tool.getBitValues(warningBytes[1]);
            String[] wNames1 = new String[]{
                    context.getString(R.string.status_warning_6),
                    context.getString(R.string.status_warning_7),
                    context.getString(R.string.status_warning_8),
                    context.getString(R.string.status_warning_9),
                    context.getString(R.string.status_warning_10),
                    context.getString(R.string.status_warning_11),
                    context.getString(R.string.status_warning_12),
                    context.getString(R.string.status_warning_13)
            };
            for (int i = 0; i < 8; i++) {
                byte b = wBits1[i];
                // Logs every entry of this byte, whether it is set or not.
                Log.e("saa","bb:"+b);
                if (b > 0) {
                    warning.add(new IntegerModel(b, wNames1[i]));
                }
            }

            recordItem.setWarning(warning);
            List<IntegerModel> protect = new ArrayList<>();

            // Both protection bytes map all 8 entries in order. Protection bytes 2 and 3 appear
            // only in the hex summary.
            byte[] pBit0 = Tool.getBitValues(protectBytes[0]);
            String[] pNames0 = new String[]{
                    context.getString(R.string.status_pro_dtgy),
                    context.getString(R.string.status_pro_dtgf),
                    context.getString(R.string.status_pro_zygy),
                    context.getString(R.string.status_pro_zygf),
                    context.getString(R.string.status_pro_cdgl),
                    context.getString(R.string.status_pro_fdgl),
                    context.getString(R.string.status_pro_fddl),
                    context.getString(R.string.status_pro_cdqgy)
            };
            for (int i = 0; i < 8; i++) {
                byte b = pBit0[i];
                if (b > 0) {
                    protect.add(new IntegerModel(b, pNames0[i]));
                }
            }

            byte[] pBit1 = Tool.getBitValues(protectBytes[1]);
            String[] pNames1 = new String[]{
                    context.getString(R.string.status_pro_cdgw),
                    context.getString(R.string.status_pro_fdgw),
                    context.getString(R.string.status_pro_cddw),
                    context.getString(R.string.status_pro_fddw),
                    context.getString(R.string.status_pro_mosgw),
                    context.getString(R.string.status_pro_hjgw),
                    context.getString(R.string.status_pro_hjdw),
                    context.getString(R.string.status_cdfd)
            };
            for (int i = 0; i < 8; i++) {
                byte b = pBit1[i];
                if (b > 0) {
                    protect.add(new IntegerModel(b, pNames1[i]));
                }
            }
            recordItem.setProtect(protect);

            List<IntegerModel> error = new ArrayList<>();

            // Error bytes 0 to 2 map their bits to names, and an entry with an empty name is
            // skipped even when it is set.
            byte[] eBits0 = Tool.getBitValues(errorBytes[0]);
            String[] eNames0 = new String[8];
            eNames0[0] = context.getString(R.string.status_error_0);
            eNames0[1] = context.getString(R.string.status_error_1);
            eNames0[2] = context.getString(R.string.status_error_2);
            // This slot holds the literal empty string, so a set entry 3 in the first error byte
            // adds nothing.
            eNames0[3] = "";
            eNames0[4] = context.getString(R.string.status_error_4);
            eNames0[5] = context.getString(R.string.status_error_5);
            eNames0[6] = context.getString(R.string.status_error_6);
            eNames0[7] = context.getString(R.string.status_error_7);
            for (int i = 0; i < 8; i++) {
                byte b = eBits0[i];
                if (b > 0 && !TextUtils.isEmpty(eNames0[i])) {
                    error.add(new IntegerModel(b, eNames0[i]));
                }
            }

            byte[] eBits1 = Tool.getBitValues(errorBytes[1]);
            String[] eNames1 = new String[]{
                    context.getString(R.string.status_error_8),
                    context.getString(R.string.status_error_9),
                    context.getString(R.string.status_error_10),
                    context.getString(R.string.status_error_11),
                    context.getString(R.string.status_error_12),
                    context.getString(R.string.status_error_13),
                    context.getString(R.string.status_error_14),
                    context.getString(R.string.status_error_15)
            };
            for (int i = 0; i < 8; i++) {
                byte b = eBits1[i];
                if (b > 0 && !TextUtils.isEmpty(eNames1[i])) {
                    error.add(new IntegerModel(b, eNames1[i]));
                }
            }

            byte[] eBits2 = Tool.getBitValues(errorBytes[2]);
            String[] eNames2 = new String[]{
                    context.getString(R.string.status_error_16),
                    context.getString(R.string.status_error_17),
                    context.getString(R.string.status_error_18),
                    context.getString(R.string.status_error_19),
                    context.getString(R.string.status_error_20),
                    context.getString(R.string.status_error_21),
                    context.getString(R.string.status_error_25),
                    context.getString(R.string.status_error_26)
            };
            for (int i = 0; i < 8; i++) {
                byte b = eBits2[i];
                if (b > 0 && !TextUtils.isEmpty(eNames2[i])) {
                    error.add(new IntegerModel(b, eNames2[i]));
                }
            }

            byte[] eBits3 = Tool.getBitValues(errorBytes[3]);
            // Only entry 0 of the last error byte is checked, and it is added with a fixed value
            // of 1 instead of the entry itself.
            if (eBits3[0] > 0) {
                error.add(new IntegerModel(1, context.getString(R.string.status_error_24)));
            }

            recordItem.setError(error);

            // The whole payload is also kept as hex text.
            recordItem.setDataHex(HexUtil.formatHexString(data, true));
            // Summary of the raw status bytes in the order error, protection, warning, one group
            // per line.
            recordItem.setStatusHex("故障:" + HexUtil.formatHexString(errorBytes) + "\n" +
                    "保护:" + HexUtil.formatHexString(protectBytes) + "\n" +
                    "告警:" + HexUtil.formatHexString(warningBytes)
            );
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the message as well, then returns null instead of a partial record.
            Log.e("Parser_Error", "历史记录解析失败:" + e.getMessage());
            recordItem = null;
        }
        return recordItem;
    }

    /**
     * 解析日期
     */
    private static String parserDate(byte[] data) {
        // Spreads the four time bytes into one list of bits in byte order, then reads fixed-width
        // slices of it as numbers.
        List<Byte> bitList = new ArrayList<>();
        byte[] bits0 = Tool.byteToBits(data[0]);
        // A byte's bits are appended only when Helper.isBytesValid accepts the array. If fewer
        // than 32 bits are collected, a subList call below throws IndexOutOfBoundsException.
        if (Helper.isBytesValid(bits0)) {
            for (byte b0 : bits0) {
                bitList.add(b0);
            }
        }
        byte[] bits1 = Tool.byteToBits(data[1]);
        if (Helper.isBytesValid(bits1)) {
            for (byte b1 : bits1) {
                bitList.add(b1);
            }
        }
        byte[] bits2 = Tool.byteToBits(data[2]);
        if (Helper.isBytesValid(bits2)) {
            for (byte b2 : bits2) {
                bitList.add(b2);
            }
        }
        byte[] bits3 = Tool.byteToBits(data[3]);
        if (Helper.isBytesValid(bits3)) {
            for (byte b3 : bits3) {
                bitList.add(b3);
            }
        }
        // Slices are contiguous: bits 0 to 5 become s, 6 to 11 m, 12 to 16 h, 17 to 21 D, 22 to 25
        // M and 26 to 31 Y.
        int s = Tool.binaryToDecimal(bitList.subList(0, 6));
        int m = Tool.binaryToDecimal(bitList.subList(6, 12));
        int h = Tool.binaryToDecimal(bitList.subList(12, 17));
        int D = Tool.binaryToDecimal(bitList.subList(17, 22));
        int M = Tool.binaryToDecimal(bitList.subList(22, 26));
        // Y adds 2000 to its six-bit slice, so a slice value of 0 prints as 2000.
        int Y = Tool.binaryToDecimal(bitList.subList(26, 32)) + 2000;
        // The %s conversions print plain integers without zero padding, so a value of 5 prints as
        // 5, not 05. The output reads Y-M-D h:m:s.
        return String.format("%s-%s-%s %s:%s:%s", Y, M, D, h, m, s);
    }

    /**
     * Turns a field's raw bytes into a long multiplied by the scale xs. Signed decoding covers
     * only widths 2 and 4, and only when lenBytes matches the array length; any other signed
     * request returns 0 without reading the bytes. The unsigned branch ignores lenBytes and
     * decodes the whole array.
     */
    public static long getValue(int lenBytes, byte[] valueBytes, double xs, boolean signed) {
        long value = 0;
        if (signed) {
            if (lenBytes == 2 && valueBytes.length == lenBytes) {
                // The bytes are handed to Tool.signedBytesToInt in reverse array order, last byte
                // first.
                value = Tool.signedBytesToInt(valueBytes[1], valueBytes[0]);
                return (long) (value * xs);
            } else if (lenBytes == 4 && valueBytes.length == lenBytes) {
                // Same reversal for four bytes: index 3 goes first and index 0 goes last.
                value = Tool.signedBytesToInt(valueBytes[3], valueBytes[2], valueBytes[1], valueBytes[0]);
                return (long) (value * xs);
            } else {
                // Every signed field in this class is 2 or 4 bytes wide, so no parser here reaches
                // this 0 result.
                return value;
            }
        } else {
            value = Tool.bytesToDecimalLong(valueBytes);
            // The product is a double, and the cast truncates toward zero. Example: 150 with xs 10
            // gives 1500, and with a scale of 0.5 a value of 7 would give 3.
            return (long) (value * xs);
        }
    }

}
