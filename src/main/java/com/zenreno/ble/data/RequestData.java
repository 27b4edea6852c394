/*
 * Builds an outgoing command frame and computes LENGTH and CHKSUM once in the constructor, so
 * setters called later do not update them; makeData supplies the protocol version and address
 * stored for the application.
 */
package com.zenreno.ble.data;

import com.zenreno.application.BmsApplication;
import com.zenreno.ble.data.business.ProtocolVersion;
import com.zenreno.util.Helper;
import com.zenreno.util.sharepre.VerAdrSpHelper;
import com.clj.fastble.utils.HexUtil;

public class RequestData extends DataPack {

    public RequestData() {

    }

    public static RequestData makeData(byte cid2, byte cid3, byte[] infoData) {
        ProtocolVersion pv = VerAdrSpHelper.getVerAdr(BmsApplication.getInstance());
        return new RequestData(pv.getVersion(), pv.getAddress(), cid2, cid3, infoData);
    }

    public RequestData(byte ver, byte adr, byte cid2, byte cid3, byte[] infoData) {
        setSoi(FIXED_SOI);
        setVer(ver);
        setAdr(adr);
        setCid1(FIXED_CID1);
        setCid2(cid2);
        setEoi(FIXED_EOI);

        if (cid3 != 0 || Helper.isBytesValid(infoData)) {
            setInfo(new Info());
            // The Info header repeats the frame's CID2, and the CRC32 from Tool.crc32 is attached
            // only when the data is non-empty.
            getInfo().setCid2(cid2);
            getInfo().setCid3(cid3);
            getInfo().setRetain(FIXED_RETAIN);
            if (Helper.isBytesValid(infoData)) {
                getInfo().setInfoData(infoData);
                getInfo().setInfoCRC32(Tool.crc32(infoData));
            } else {
                getInfo().setInfoData(new byte[]{});
                getInfo().setInfoCRC32(new byte[]{});
            }
        }

        short infoLengthShort = 0;
        if (getInfo() != null) {
            infoLengthShort = getInfo().getInfoLength();
        }
        // LENGTH comes from passing the two-byte info length through Tool.bytesToLengthBytes;
        // ResponseData.checkData uses the same helper to verify it.
        byte[] infoLengthBytes = Tool.shortToByteArray(infoLengthShort);
        byte[] lengthBytes = Tool.bytesToLengthBytes(infoLengthBytes);
        setLength(lengthBytes);

        // The checksum covers VER through the end of Info and leaves out SOI, CHKSUM and EOI. It
        // tests data length the same way DataPack.getData does, so it sums exactly the bytes that
        // are sent.
        ByteList byteList = new ByteList();
        byteList.add(getVer());
        byteList.add(getAdr());
        byteList.add(getCid1());
        byteList.add(getCid2());
        byteList.addAll(getLength());

        if (getInfo() != null) {
            byteList.add(getInfo().getCid2());
            byteList.add(getInfo().getCid3());
            byteList.addAll(getInfo().getRetain());
            if (getInfo().getInfoData().length > 0) {
                byteList.addAll(getInfo().getInfoData());
                byteList.addAll(getInfo().getInfoCRC32());
            }
        }

        byte[] sumBytes = byteList.toArray();
        byte[] chksumBytes = Tool.bytesToChkSumBytes(sumBytes);
        setChksum(chksumBytes);
    }

    /**
     * Hex of CID2 and CID3, where CID3 is 0 for a frame with no Info.
     */
    public String getRequestId() {
        return HexUtil.formatHexString(new byte[]{getCid2(), getCid3()});
    }
}
