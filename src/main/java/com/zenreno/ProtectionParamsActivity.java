/*
 * Shows the fourteen protection-parameter pages in a ViewPager2 with a TabLayout, one
 * ProParamFragment per page, each built from a TabData with a label, the same two command bytes
 * and its own index. A single "update" TextView toggles edit mode (mIsWrite) on whichever fragment
 * is on screen. setWrite rebinds that button each time the page changes, and fragments can ask for
 * the same toggle through onWriteStatusChange. initView has to run before setWrite, because
 * setWrite reads the pager's current item and the fragment list.
 */
package com.zenreno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zenreno.model.TabData;
import com.zenreno.mvp.BmsBaseActivity;
import com.zenreno.util.Helper;
import com.zenreno.util.statusbar.BmsStatusBarUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * 保护参数
 */
public class ProtectionParamsActivity extends BmsBaseActivity implements ProParamFragment.OnWriteStatusChangeCallback {

    /**
     * Callers start the screen with this explicit intent; it carries no extras.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ProtectionParamsActivity.class);
    }

    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    /**
     * mTabDatas and mFragments are index-aligned, so pager position i maps to both element i of
     * mTabDatas and element i of mFragments.
     */
    private List<TabData> mTabDatas;
    private List<ProParamFragment> mFragments;

    @Override
    protected void setStatusBar() {
        BmsStatusBarUtil.setStatusBar(this,
                2,
                Color.parseColor("#FF2A2831"),
                112,
                false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protection);
        initView();
        // At this point the pager's current item is 0, so the button is first bound to the first
        // page's fragment.
        setWrite();
    }

    private void initView() {
        mTabDatas = new ArrayList<>();
        // Every tab uses the same two bytes and a 1-based index, so the tab at position i carries
        // index i + 1 (position 0 -> 1, position 13 -> 14).
        mTabDatas.add(new TabData(getString(R.string.pro_tab_01), (byte) 0xc0, (byte) 0xc1, (byte) 1));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_02), (byte) 0xc0, (byte) 0xc1, (byte) 2));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_03), (byte) 0xc0, (byte) 0xc1, (byte) 3));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_04), (byte) 0xc0, (byte) 0xc1, (byte) 4));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_05), (byte) 0xc0, (byte) 0xc1, (byte) 5));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_06), (byte) 0xc0, (byte) 0xc1, (byte) 6));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_07), (byte) 0xc0, (byte) 0xc1, (byte) 7));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_08), (byte) 0xc0, (byte) 0xc1, (byte) 8));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_09), (byte) 0xc0, (byte) 0xc1, (byte) 9));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_10), (byte) 0xc0, (byte) 0xc1, (byte) 10));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_11), (byte) 0xc0, (byte) 0xc1, (byte) 11));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_12), (byte) 0xc0, (byte) 0xc1, (byte) 12));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_13), (byte) 0xc0, (byte) 0xc1, (byte) 13));
        mTabDatas.add(new TabData(getString(R.string.pro_tab_14), (byte) 0xc0, (byte) 0xc1, (byte) 14));
        mFragments = new ArrayList<>();
        // setWriteStatusCallback hands back the fragment itself, which lets each new instance go
        // straight into the list with its callback already set.
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(0)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(1)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(2)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(3)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(4)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(5)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(6)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(7)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(8)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(9)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(10)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(11)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(12)).setWriteStatusCallback(this));
        mFragments.add(ProParamFragment.newInstance(mTabDatas.get(13)).setWriteStatusCallback(this));
        // After recreation the pager gets back the pages the fragment manager restored, under the
        // adapter's tags, and never asks createFragment for them; those are the instances to use.
        for (int i = 0; i < mFragments.size(); i++) {
            // The "f" + i tag matches FragmentStateAdapter's naming only while item ids equal
            // positions, which is the default getItemId.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + i);
            if (restored instanceof ProParamFragment) {
                mFragments.set(i, ((ProParamFragment) restored).setWriteStatusCallback(this));
            }
        }
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);
        // A limit of 14 on 14 pages keeps every page created and attached, so switching tabs does
        // not destroy a fragment or its edit state.
        mViewPager.setOffscreenPageLimit(14);
        mViewPager.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @Override
            public Fragment createFragment(int position) {
                // The adapter hands back the prebuilt instances rather than new ones, so each page
                // keeps its edit state and its write-status callback to this activity; restored
                // pages were put in the list above.
                return mFragments.get(position);
            }

            @Override
            public int getItemCount() {
                // The count comes from mTabDatas, so both lists must stay the same length or
                // createFragment would index past mFragments.
                return mTabDatas.size();
            }
        });
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Restyles every tab: the selected one becomes white, 16dip and fake-bold, and the
                // rest become grey and 14dip; tabs without a TextView custom view are skipped.
                int len = mTabLayout.getTabCount();
                for (int i = 0; i < len; i++) {
                    TabLayout.Tab itemTab = mTabLayout.getTabAt(i);
                    if (itemTab != null) {
                        TextView tabView = (TextView) itemTab.getCustomView();
                        if (tabView != null) {
                            boolean choice = i == position;
                            tabView.setTextColor(choice ? Color.WHITE : Color.parseColor("#FF8C8C8C"));
                            tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, choice ? 16 : 14);
                            tabView.getPaint().setFakeBoldText(choice);
                        }
                    }
                }
                // The button's click listener holds the fragment it was bound to, so it is rebound
                // here to act on the newly shown page and show that page's mode.
                ProtectionParamsActivity.this.setWrite();
                if (Helper.isListValid(mFragments) && mFragments.size() > position) {
                    mFragments.get(position).onSelected();
                }
            }
        });
        // Builds one tab per adapter item, each with a custom TextView starting at 16dip;
        // onPageSelected later shrinks the tabs that are not selected.
        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, mViewPager,
                (tab, position) -> {
                    TextView tabView = new TextView(ProtectionParamsActivity.this.getActivity());
                    tabView.setText(mTabDatas.get(position).getName());
                    tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tabView.setBackgroundResource(R.drawable.rect_17161d_r8);
                    tab.setCustomView(tabView);
                }
        );
        // attach needs the adapter set above; TabLayoutMediator refuses to attach to a ViewPager2
        // without an adapter.
        mediator.attach();
    }


    /**
     * Reads the current page's fragment and sets the label to cancel or edit from its mIsWrite.
     * The click listener flips mIsWrite, relabels, then calls fragment.setWrite to apply the new
     * mode.
     */
    private void setWrite() {
        int currentPosition = mViewPager.getCurrentItem();
        final ProParamFragment fragment = mFragments.get(currentPosition);
        final TextView writeText = findViewById(R.id.update);
        writeText.setText(getString(fragment.mIsWrite ? R.string.cancel : R.string.protection_edit));
        writeText.setOnClickListener(v -> {
            try {
                fragment.mIsWrite = !fragment.mIsWrite;
                writeText.setText(fragment.mIsWrite ? getString(R.string.cancel) :
                        getString(R.string.protection_edit));
                fragment.setWrite();
            } catch (Exception e) {
                // Exceptions from the toggle are printed and not rethrown, so a click never
                // crashes the screen.
                e.printStackTrace();
            }
        });
    }

    /**
     * Performs the same toggle as a button click, always on the fragment now on screen, whichever
     * fragment raised the callback.
     */
    @Override
    public void onWriteStatusChange() {
        int currentPosition = mViewPager.getCurrentItem();
        final ProParamFragment fragment = mFragments.get(currentPosition);
        final TextView writeText = findViewById(R.id.update);
        fragment.mIsWrite = !fragment.mIsWrite;
        writeText.setText(getString(fragment.mIsWrite ? R.string.cancel : R.string.protection_edit));
        fragment.setWrite();
    }
}
