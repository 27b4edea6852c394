/*
 * Holds the optional Info block of a frame: a CID2/CID3 header, two reserved bytes, and an
 * optional data area followed by its CRC32.
 */
package com.zenreno.ble.data;

import com.zenreno.util.Helper;

public class Info {

    public byte cid2;

    public byte cid3;

    /**
     * 长度2
     */
    public byte[] retain;

    /**
     * 长度=除了CRC以外的Info长度
     */
    public byte[] infoData;

    /**
     * 长度4
     */
    public byte[] infoCRC32;


    public byte getCid2() {
        return cid2;
    }

    public void setCid2(byte cid2) {
        this.cid2 = cid2;
    }

    public byte getCid3() {
        return cid3;
    }

    public void setCid3(byte cid3) {
        this.cid3 = cid3;
    }

    public byte[] getRetain() {
        if (retain == null)
            retain = new byte[]{};
        return retain;
    }

    public void setRetain(byte[] retain) {
        this.retain = retain;
    }

    public byte[] getInfoData() {
        if (infoData == null) {
            infoData = new byte[]{};
        }
        return infoData;
    }

    public void setInfoData(byte[] infoData) {
        this.infoData = infoData;
    }

    public byte[] getInfoCRC32() {
        if (infoCRC32 == null) {
            infoCRC32 = new byte[]{};
        }
        return infoCRC32;
    }

    public void setInfoCRC32(byte[] infoCRC32) {
        this.infoCRC32 = infoCRC32;
    }

    /**
     * Computes the byte count that goes into the frame's LENGTH field, using the same condition
     * RequestData uses to decide whether an Info block exists. The result is 0 with no CID3 and no
     * data, 4 for the header alone, and 4 + n + 4 with n data bytes; for example, 10 data bytes
     * give 18.
     */
    public short getInfoLength() {
        short len = 0;
        if (cid3 != 0 || Helper.isBytesValid(infoData)) {
            //CID2+CID3+Retain=4,必须有这4个
            len += 4;
            if (Helper.isBytesValid(infoData)) {
                //还有信息数据区
                len += infoData.length;
                //CRC32=4
                len += 4;
            }
        }
        return len;
    }
}
