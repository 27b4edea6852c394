/*
 * Parses and validates a received frame. The constructor only stores the raw bytes, so checkData
 * must run before any other field means anything. It checks the start bytes, CID1, LENGTH, total
 * size, Info size, checksum and end byte in that order and returns false at the first failure.
 * Only after every check passes does it copy the parsed values into the inherited fields. The
 * response's CID2 byte is kept as the return code, and makeRtn turns it into a text.
 */
package com.zenreno.ble.data;

import android.util.Log;

import com.clj.fastble.utils.HexUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ResponseData extends DataPack {

    private byte[] rawData;

    private byte rtn;

    private String rtnDesc;

    public ResponseData(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte getRtn() {
        return rtn;
    }

    public void setRtn(byte rtn) {
        this.rtn = rtn;
    }

    public String getRtnDesc() {
        return rtnDesc;
    }

    public void setRtnDesc(String rtnDesc) {
        this.rtnDesc = rtnDesc;
    }

    /**
     * 此方法同时作了数据解析
     */
    public boolean checkData() {
        // 11 bytes is the smallest frame: 2 SOI, VER, ADR, CID1, CID2, 2 LENGTH, 2 CHKSUM and EOI,
        // with an empty Info.
        if (rawData == null || rawData.length < 11) {
            Log.e("ResponseData", "rawData.length<11");
            return false;
        }

        byte soi1 = rawData[0];
        byte soi2 = rawData[1];
        if (soi1 != FIXED_SOI[0] || soi2 != FIXED_SOI[1]) {
            Log.e("ResponseData", "起始头错误");
            return false;
        }
        byte ver = rawData[2];
        byte adr = rawData[3];
        byte cid1 = rawData[4];
        if (cid1 != FIXED_CID1) {
            Log.e("ResponseData", "CID1错误");
            return false;
        }
        byte cid2 = rawData[5];
        byte[] length = new byte[]{rawData[6], rawData[7]};
        // Rebuilds the LENGTH bytes from the received ones with the same helper that requests use,
        // and requires the first byte to agree.
        byte[] lchksum = Tool.bytesToLengthBytes(length);
        if (lchksum[0] != length[0]) {
            Log.e("ResponseData", "lchksum校验不通过");
            return false;
        }

        // Drops the first hex digit and reads the remaining three as the info length; for example,
        // hex A012 becomes 012, which is 18, so the whole frame must be 29 bytes.
        String lengthHex = HexUtil.formatHexString(length, false);
        lengthHex = lengthHex.substring(1);
        int infoLength = Integer.parseInt("0" + lengthHex, 16);

        if (infoLength + 11 != rawData.length) {
            Log.e("ResponseData", "总长度校验不通过");
            return false;
        }
        // Accepted info sizes are 0 (no Info), 4 (header only) or more than 8 (header, data and
        // CRC32); sizes 1 to 3 and 5 to 8 are rejected.
        if (infoLength != 0) {
            if (infoLength != 4) {
                // cid3 +reserved+checksum,这是数据区最小可能的值，如果比这个小，则必定又错。
                if (infoLength <= 8) {
                    Log.e("ResponseData", "数据区长度错误");
                    return false;
                }

            }
        }

        byte[] info = new byte[infoLength];

        for (int i = 0; i < infoLength; i++) {
            info[i] = rawData[8 + i];
        }

        byte[] chksum = new byte[2];
        // CHKSUM sits right after info, and EOI after that, at 8 + infoLength + 2.
        chksum[0] = rawData[8 + infoLength];
        chksum[1] = rawData[8 + infoLength + 1];

        // Recomputes the checksum over VER through the end of Info, the same span that RequestData
        // sums.
        ByteList byteList = new ByteList();
        byteList.add(ver);
        byteList.add(adr);
        byteList.add(cid1);
        byteList.add(cid2);
        byteList.addAll(length);
        byteList.addAll(info);
        byte[] mychksum = Tool.bytesToChkSumBytes(byteList.toArray());

        if (chksum[0] != mychksum[0] || chksum[1] != mychksum[1]) {
            Log.e("ResponseData", "chksum校验不通过");
            return false;
        }

        byte eoi = rawData[8 + infoLength + 2];
        if (FIXED_EOI != eoi) {
            Log.e("ResponseData", "结束码错误");
            return false;
        }


        // Fields are filled only here, so a failed check leaves everything except rawData
        // untouched.
        setSoi(new byte[]{soi1, soi2});
        setVer(ver);
        setAdr(adr);
        setCid1(cid1);
        setCid2(cid2);
        setLength(length);
        // Info bytes 0 to 3 hold CID2, CID3 and two reserved bytes; when infoLength is 4, the data
        // and CRC32 are set to empty arrays.
        if (info.length > 0) {
            setInfo(new Info());
            getInfo().setCid2(info[0]);
            getInfo().setCid3(info[1]);
            getInfo().setRetain(new byte[]{info[2], info[3]});
            // CID3+Retain+CHKSUM=8,必须有这8。
            if (info.length > 8) {
                // Info bytes minus the 4-byte header and 4-byte CRC32; for infoLength = 18 this gives
                // 10 data bytes followed by CRC at offsets 14..17. The CRC is stored but not checked
                // here.
                int infoLen = info.length - 8;
                byte[] infoData = new byte[infoLen];
                for (int i = 0; i < infoLen; i++) {
                    infoData[i] = info[4 + i];
                }
                getInfo().setInfoData(infoData);
                int infoCrc32Offset = 4 + infoLen;
                byte[] infoDataCrc32 = new byte[4];
                for (int i = 0; i < 4; i++) {
                    infoDataCrc32[i] = info[infoCrc32Offset + i];
                }
                getInfo().setInfoCRC32(infoDataCrc32);
            } else {
                getInfo().setInfoData(new byte[]{});
                getInfo().setInfoCRC32(new byte[]{});
            }
        }
        setChksum(chksum);

        setEoi(eoi);
        // The response uses the CID2 position as its return code, so RTN equals CID2.
        setRtn(cid2);
        setRtnDesc(makeRtn(cid2));
        return true;
    }


    /**
     * Maps a return code to a description; any code not listed in Rtn_Code gets the default text.
     */
    private String makeRtn(byte cid2) {
        switch (cid2) {
            case Rtn_Code.ERROR_ADR:
                return "ADR地址错误（用户自定义）";
            case Rtn_Code.ERROR_COMMAND_DO:
                return "执行失败（用户自定义）";
            case Rtn_Code.SUCCESS:
                return "正常";
            case Rtn_Code.ERROR_VER:
                return "协议版本号错误";
            case Rtn_Code.ERROR_LCHKSUM:
                return "长度校验错误";
            case Rtn_Code.ERROR_CID2:
                return "CID2无效";
            case Rtn_Code.ERROR_CHKSUM:
                return "校验和码错误";
            case Rtn_Code.ERROR_COMMAND_FORMAT:
                return "命令格式错误";
            case Rtn_Code.ERROR_DATA_INVALID:
                return "无效数据";
            default:
                return "未知错误";
        }
    }

    /**
     * Byte values of the return codes. The two custom codes are above 0x7F, so they are negative
     * as Java bytes and need the (byte) cast.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Rtn_Code {
        byte SUCCESS = 0;
        byte ERROR_VER = 1;
        byte ERROR_CHKSUM = 2;
        byte ERROR_LCHKSUM = 3;
        byte ERROR_CID2 = 4;
        byte ERROR_COMMAND_FORMAT = 5;
        byte ERROR_DATA_INVALID = 6;

        byte ERROR_COMMAND_DO = (byte) 0x91;
        byte ERROR_ADR = (byte) 0x90;
    }
}
