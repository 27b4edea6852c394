package com.zenreno.model;

/**
 * A grid tile: its text, its icon and a help tag that tells callers what the tile is for.
 */
public class ItemModel {
    private String name;
    private int icon;
    private String help;

    public ItemModel(String name, int icon) {
        // This form leaves help null, so code that checks help must allow for null.
        this(name, icon, null);
    }

    public ItemModel(String name, int icon, String help) {
        this.name = name;
        this.icon = icon;
        this.help = help;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getHelp() {
        return help;
    }
}
