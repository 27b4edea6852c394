/*
 * Growable byte buffer over a List<Byte> that frame code uses to assemble and slice bytes; each
 * accessor goes through getData, which recreates the list if it is null, so callers never get a
 * null backing list.
 */
package com.zenreno.ble.data;

import com.zenreno.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ByteList {

    private List<Byte> data = new ArrayList<>();

    public List<Byte> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes through either reference
     * are shared; a null argument becomes a fresh empty list.
     */
    public ByteList setData(List<Byte> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        this.data = data;
        return this;
    }

    public void add(byte b) {
        getData().add(b);
    }

    public void addAll(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            for (byte b : bytes) {
                add(b);
            }
        }
    }

    public void addAll(List<Byte> bytes) {
        if (Helper.isListValid(bytes)) {
            getData().addAll(bytes);
        }
    }

    public int getSize() {
        return getData().size();
    }

    /**
     * An index outside 0..size-1 returns 0 instead of throwing.
     */
    public byte get(int index) {
        int size = getData().size();
        if (index >= 0 && index < size) {
            return getData().get(index);
        } else {
            return 0;
        }
    }

    public byte[] toArray() {
        int len = getData().size();
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = get(i);
        }
        return result;
    }

    public void clear() {
        getData().clear();
    }

    /**
     * Returns bytes [start, end) as a new array, or an empty array when the range is out of bounds
     * or not increasing; e.g. sub(1, 3) on 0A 0B 0C 0D gives 0B 0C.
     */
    public byte[] sub(int start, int end) {
        List<Byte> subList = new ArrayList<>();
        if (data != null && end <= data.size() && start >= 0 && start < end && start < data.size()) {
            subList = data.subList(start, end);
        }
        int len = subList.size();
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = subList.get(i);
        }
        return result;
    }


}
