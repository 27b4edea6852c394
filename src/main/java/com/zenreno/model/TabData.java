package com.zenreno.model;

import java.io.Serializable;

/**
 * One protection parameter group: its tab title, the CID2 that reads and the CID2 that writes it,
 * and its CID3.
 */
public class TabData implements Serializable {
    private String name;
    private byte readCid2;
    private byte writeCid2;
    private byte cid3;

    /**
     * Serializable so it can travel in fragment arguments. It holds only a string and bytes, all
     * of which serialize directly.
     */
    public TabData(String name, byte readCid2, byte writeCid2, byte cid3) {
        this.name = name;
        this.readCid2 = readCid2;
        this.writeCid2 = writeCid2;
        this.cid3 = cid3;
    }

    public String getName() {
        return name;
    }

    public byte getReadCid2() {
        return readCid2;
    }

    public byte getWriteCid2() {
        return writeCid2;
    }

    public byte getCid3() {
        return cid3;
    }
}
