/*
 * Models one protocol frame as separate fields (start bytes, version, address, two command codes,
 * length, an optional Info block, checksum, end byte) and serializes them in wire order.
 * RequestData fills every field and computes length and checksum when it is built, while
 * ResponseData fills them only after checkData has validated a received byte array. Array getters
 * replace null with an empty array, and print dumps the frame as hex for debugging.
 */
package com.zenreno.ble.data;

public class DataPack {

    /**
     * Framing values for both directions: RequestData writes them into each outgoing frame, and
     * ResponseData.checkData rejects a frame whose start bytes, CID1 or end byte differ;
     * FIXED_RETAIN fills the two reserved Info bytes of requests.
     */
    public static byte[] FIXED_SOI = {0x37, 0x45};
    public static byte FIXED_EOI = 0x0D;
    public static byte FIXED_CID1 = 0x46;
    public static byte[] FIXED_RETAIN = {(byte) 0xC5, 0x5C};

    public byte[] soi;
    public byte ver;
    public byte adr;
    public byte cid1;
    public byte cid2;
    public byte[] length;
    public Info info;
    public byte[] chksum;
    public byte eoi;

    public byte[] getSoi() {
        if (soi == null) {
            soi = new byte[]{};
        }
        return soi;
    }

    public void setSoi(byte[] soi) {
        this.soi = soi;
    }

    public byte getVer() {
        return ver;
    }

    public void setVer(byte ver) {
        this.ver = ver;
    }

    public byte getAdr() {
        return adr;
    }

    public void setAdr(byte adr) {
        this.adr = adr;
    }

    public byte getCid1() {
        return cid1;
    }

    public void setCid1(byte cid1) {
        this.cid1 = cid1;
    }

    public byte getCid2() {
        return cid2;
    }

    public void setCid2(byte cid2) {
        this.cid2 = cid2;
    }

    public byte[] getLength() {
        if (length == null)
            length = new byte[]{};
        return length;
    }

    public void setLength(byte[] length) {
        this.length = length;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public byte[] getChksum() {
        if (chksum == null)
            chksum = new byte[]{};
        return chksum;
    }

    public void setChksum(byte[] chksum) {
        this.chksum = chksum;
    }

    public byte getEoi() {
        return eoi;
    }

    public void setEoi(byte eoi) {
        this.eoi = eoi;
    }

    /**
     * Concatenates the fields in wire order. Null arrays add nothing because ByteList.addAll skips
     * them. The Info data and CRC32 are appended only when data is present, which matches the
     * bytes RequestData sums for its checksum.
     */
    public byte[] getData() {
        ByteList b = new ByteList();
        b.addAll(soi);
        b.add(ver);
        b.add(adr);
        b.add(cid1);
        b.add(cid2);
        b.addAll(length);
        if (info != null) {
            b.add(info.getCid2());
            b.add(info.getCid3());
            b.addAll(info.getRetain());
            if (info.getInfoData().length > 0) {
                b.addAll(info.getInfoData());
                b.addAll(info.getInfoCRC32());
            }
        }
        b.addAll(chksum);
        b.add(eoi);
        return b.toArray();
    }

    /**
     * Prints the serialized frame, then each field as uppercase hex; the & 0xFF keeps a negative
     * byte from printing as a sign-extended ffffffxx value.
     */
    public void print() {
        System.out.println(Tool.bytesToHexString(getData()));
        System.out.println();
        System.out.println("SOI:" + Tool.bytesToHexString(getSoi()));
        System.out.println("VER:" + Integer.toHexString(getVer() & 0xFF).toUpperCase());
        System.out.println("ADR:" + Integer.toHexString(getAdr() & 0xFF).toUpperCase());
        System.out.println("CID1:" + Integer.toHexString(getCid1() & 0xFF).toUpperCase());
        System.out.println("CID2:" + Integer.toHexString(getCid2() & 0xFF).toUpperCase());
        System.out.println("LENGTH:" + Tool.bytesToHexString(getLength()));
        if (getInfo() == null) {
            System.out.println("INFO:无");
        } else {
            System.out.println("INFO-Head-CID2:" + Integer.toHexString(getInfo().getCid2() & 0xFF).toUpperCase());
            System.out.println("INFO-Head-CID3:" + Integer.toHexString(getInfo().getCid3() & 0xFF).toUpperCase());
            System.out.println("INFO-Head-Retain:" + Tool.bytesToHexString(getInfo().getRetain()));
            if (getInfo().getInfoData().length <= 0) {
                System.out.println("InfoData:无");
            } else {
                System.out.println("INFO-InfoData:" + Tool.bytesToHexString(getInfo().getInfoData()));
                System.out.println("INFO-InfoData-CRC32:" + Tool.bytesToHexString(getInfo().getInfoCRC32()));
            }
        }
        System.out.println("CHKSUM:" + Tool.bytesToHexString(getChksum()));
        System.out.println("EOI:" + Integer.toHexString(getEoi() & 0xFF).toUpperCase());
    }

    /**
     * CID3 is stored in the Info block, so a frame without Info reports 0.
     */
    public byte getCid3() {
        if (getInfo() != null) {
            return getInfo().getCid3();
        }
        return 0;
    }

}
