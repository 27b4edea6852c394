/*
 * Hosts three home tabs in a ViewPager2 with swiping turned off. A TabLayout shows custom
 * TabItemView tabs, and the chosen one is highlighted whenever the page changes. Intents arriving
 * through onNewIntent carry a t_extra_result command. "language" re-reads the tab titles and
 * forwards the intent to every page created so far; "connect" switches to the first page and
 * forwards it there only. onResume and onStop send "resume" and "stop" intents to the first page
 * the same way. Leaving needs two back presses within 2000 ms, and destroying the activity clears
 * the application-wide auth flag.
 */
package com.zenreno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zenreno.application.BmsApplication;
import com.zenreno.mvp.BmsBaseActivity;
import com.zenreno.tabs.CellsFragment;
import com.zenreno.tabs.ITabBase;
import com.zenreno.tabs.MainFragment;
import com.zenreno.tabs.MoreFragment;
import com.zenreno.util.statusbar.BmsStatusBarUtil;
import com.zenreno.view.TabItemView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class HomeActivity extends BmsBaseActivity {

    private static final String TAG = "HomeActivity";

    private ViewPager2 mViewPager2;
    private TabLayout mTabLayout;
    private HomePageAdapter mHomePageAdapter;

    /**
     * Filled in initTabLayout. The array length of 3 also sets the adapter's page count.
     */
    private final String[] mTabsNameArray = new String[3];
    private final int[] mTabIconArray = new int[3];

    private long mLastExitTime = 0L;  // 再点一次退出时间

    public static Intent getIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    @Override
    protected void setStatusBar() {
        BmsStatusBarUtil.setStatusBar(this, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mViewPager2 = findViewById(R.id.view_page);
        mTabLayout = findViewById(R.id.tab_layout);

        initViewPage();
        initTabLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onNewIntentInternal(intent);
    }

    // ViewPage
    private void initViewPage() {
        // A limit of 3 with three pages keeps every page alive once it has been created, so the
        // adapter's fragment references keep pointing at live pages.
        mViewPager2.setOffscreenPageLimit(3);
        mViewPager2.setUserInputEnabled(false);
        mHomePageAdapter = new HomePageAdapter();
        mViewPager2.setAdapter(mHomePageAdapter);
        mViewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "page selected:" + position);
                // Only the tab at the selected position is marked chosen. For example, position 2
                // leaves tabs 0 and 1 unchosen. Tabs without a custom view are skipped.
                int len = mTabLayout.getTabCount();
                for (int i = 0; i < len; i++) {
                    TabLayout.Tab itemTab = mTabLayout.getTabAt(i);
                    if (itemTab != null) {
                        TabItemView itemTabView = (TabItemView) itemTab.getCustomView();
                        if (itemTabView != null) {
                            itemTabView.setChoice(i == position);
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the last instance it created for each page so the activity can push intents to it.
     * These stay null until ViewPager2 creates the page; after recreation they start as the pages
     * the fragment manager restored under the adapter's tags.
     */
    private class HomePageAdapter extends FragmentStateAdapter {

        MainFragment mainFragment;
        CellsFragment cellsFragment;
        MoreFragment moreFragment;

        /**
         * FragmentStateAdapter tags each page "f" plus its item id, and the item id defaults to
         * the position. These lookups therefore recover pages the fragment manager restored, and
         * they are null on a first launch.
         */
        HomePageAdapter() {
            super(HomeActivity.this.getSupportFragmentManager(), HomeActivity.this.getLifecycle());
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("f0");
            cellsFragment = (CellsFragment) getSupportFragmentManager().findFragmentByTag("f1");
            moreFragment = (MoreFragment) getSupportFragmentManager().findFragmentByTag("f2");
        }

        @Override
        public Fragment createFragment(int position) {
            // Any position other than 1 or 2 falls through to a new main page. Each branch also
            // stores the new instance so the activity can reach it later.
            switch (position) {
                case 0:
                default:
                    return mainFragment = new MainFragment();
                case 1:
                    return cellsFragment = new CellsFragment();
                case 2:
                    return moreFragment = new MoreFragment();
            }

        }

        @Override
        public int getItemCount() {
            return mTabsNameArray.length;
        }
    }

    // TabLayout
    private void initTabLayout() {
        mTabsNameArray[0] = getResources().getString(R.string.home_tab_main);
        mTabsNameArray[1] = getResources().getString(R.string.home_tab_cells);
        mTabsNameArray[2] = getResources().getString(R.string.home_tab_more);

        mTabIconArray[0] = R.drawable.icon_tab_main;
        mTabIconArray[1] = R.drawable.icon_tab_cells;
        mTabIconArray[2] = R.drawable.icon_tab_more;

        // The callback runs for each tab on attach and reads both arrays, so the arrays must be
        // filled before attach is called.
        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, mViewPager2, (tab, position) -> {
            TabItemView tabItemView = new TabItemView(getActivity());
            tabItemView.setTextIcon(mTabsNameArray[position], mTabIconArray[position]);
            tab.setCustomView(tabItemView);
        });
        mediator.attach();
    }

    private void onNewIntentInternal(Intent intent) {
        if (intent != null) {
            String result = intent.getStringExtra("t_extra_result");
            // Only "language" and "connect" are acted on; a missing or any other value is ignored.
            if (!TextUtils.isEmpty(result) && result.equals("language")) {
                refreshHomeTabLanguage();
                refreshFragmentLanguage(intent);
            } else if (!TextUtils.isEmpty(result) && result.equals("connect")) {
                mViewPager2.setCurrentItem(0);
                doConnect(intent);
            }
        }
    }

    /**
     * Only the titles change, and the same icons are passed again. Any exception is printed and
     * swallowed, so a failed refresh leaves the earlier titles in place.
     */
    private void refreshHomeTabLanguage() {
        try {
            mTabsNameArray[0] = getResources().getString(R.string.home_tab_main);
            mTabsNameArray[1] = getResources().getString(R.string.home_tab_cells);
            mTabsNameArray[2] = getResources().getString(R.string.home_tab_more);

            int len = mTabLayout.getTabCount();
            for (int i = 0; i < len; i++) {
                TabLayout.Tab itemTab = mTabLayout.getTabAt(i);
                if (itemTab != null) {
                    TabItemView itemTabView = (TabItemView) itemTab.getCustomView();
                    itemTabView.setTextIcon(mTabsNameArray[i], mTabIconArray[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pages not yet created are still null here, and notifyFragment skips them.
     */
    private void refreshFragmentLanguage(Intent intent) {
        notifyFragment(mHomePageAdapter.mainFragment, intent);
        notifyFragment(mHomePageAdapter.cellsFragment, intent);
        notifyFragment(mHomePageAdapter.moreFragment, intent);
    }

    private void doConnect(Intent intent) {
        notifyFragment(mHomePageAdapter.mainFragment, intent);
    }

    /**
     * Exceptions thrown by a page are printed and swallowed, so one page cannot stop the others
     * from being notified.
     */
    private void notifyFragment(ITabBase fragment, Intent intent) {
        if (fragment != null) {
            try {
                fragment.onActivityNotify(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "==onResume==");
        try {
            // A new intent carrying "resume" is built on each call and sent only to the main page,
            // which is skipped while it is still null.
            Intent intent = new Intent();
            intent.putExtra("t_extra_result", "resume");
            notifyFragment(this.mHomePageAdapter.mainFragment, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Log.e(TAG, "==onStop==");
            Intent intent = new Intent();
            intent.putExtra("t_extra_result", "stop");
            notifyFragment(this.mHomePageAdapter.mainFragment, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The first press only records the time. For example, presses at t and t+1500 ms exit,
        // while presses at t and t+2500 ms just record the new time.
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastExitTime > 2000) {  // 如果两次按下的时间间隔大于2秒，不会退出
            mLastExitTime = currentTime;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BmsApplication.getInstance().setAuth(false); // force to authorization.
    }

}
