package com.zenreno.util.material;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab listener with empty methods, so callers override only those they need.
 */
public class TabLayoutSelectedAdapter implements TabLayout.OnTabSelectedListener {

    /**
     * All three do nothing, so selecting a tab has no effect unless a subclass overrides a method.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
