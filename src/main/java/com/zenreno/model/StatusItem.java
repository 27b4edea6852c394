package com.zenreno.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One status category and its flags; getSubs is never null.
 */
public class StatusItem {
    private String name;
    /**
     * Created with the item and returned as it is, so flags are added through getSubs.
     */
    private List<IntegerModel> subs = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<IntegerModel> getSubs() {
        return subs;
    }
}
