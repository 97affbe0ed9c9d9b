/*
 * Shows a two-tab pager of promotion lists, unlocked and locked, and a right-hand "新增" text that
 * opens EditGoodsPromotionPage. setAdapters builds PVAdapter and passes its fragment list to
 * takeRestoredPages before the pager gets the adapter, then makes the tabs from that adapter. The
 * page-change listener moves the tab indicator when the pager is swiped, and onTabSelected moves
 * the pager when a tab is picked. Clicks go to onClick, which handles only the back arrow and the
 * right-hand text.
 */
package activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import fragment.GoodsPromotionFragment;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 促销管理(新增促销)
 */
public class GoodsPromotionManagementPage extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private ViewPager pv;
    private TabLayout tabs;
    private View backArrow;
    private TextView title, rightText;

    private PVAdapter adapter;

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.right_text:
                // The editor starts with no extras and not for a result, so this page passes it
                // nothing and gets nothing back.
                startActivity(new Intent(this, EditGoodsPromotionPage.class));
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean b, int i) {

    }


    @Override
    public void preSetContentView() {

    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_generic_fixed_tab_with_pager;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        pv = get(R.id.generic_tab_pager);
        tabs = get(R.id.generic_tab_tab);
        rightText = get(R.id.right_text);

        // In fixed mode with fill gravity, the two tabs split the strip's width evenly instead of
        // scrolling.
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        // Unlike the order page, this page keeps the right-hand text visible and clickable as its
        // add action.
        rightText.setOnClickListener(this);
        pv.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(this);
    }

    @Override
    public void setAdapters() {
        adapter = new PVAdapter(getSupportFragmentManager());
        // The list goes to takeRestoredPages before setAdapter, so that happens before any getItem
        // call from the pager.
        takeRestoredPages(pv, adapter.fragments);
        pv.setAdapter(adapter);
        tabs.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void afterAll() {
        title.setText("促销管理");
        rightText.setText("新增");
    }

    @Override
    public void onSure(int i) {

    }

    @Override
    public void onCancel(int i) {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The position is used as an index into both the pager and the fragment list, which works
        // because the tabs come from this adapter.
        pv.setCurrentItem(tab.getPosition(), true);
        // The pager does not call onHiddenChanged on page change, so it is called here by hand.
        if (adapter.fragments.get(tab.getPosition()).isVisible()) {
            adapter.fragments.get(tab.getPosition()).onHiddenChanged(false);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    class PVAdapter extends FragmentPagerAdapter {

        /**
         * Holds the two pages by position, built once in the constructor and reused by getItem.
         */
        ArrayList<GoodsPromotionFragment> fragments = new ArrayList<>();

        public PVAdapter(FragmentManager fm) {
            super(fm);
            // The type is not the position: position 0 holds the unlocked list and position 1 the
            // locked one. getPageTitle labels by position, so reorder both lists together or the
            // tab titles no longer match their fragments.
            fragments.add(GoodsPromotionFragment.getInstance(GoodsPromotionFragment.TYPE_UNLOCKED));
            fragments.add(GoodsPromotionFragment.getInstance(GoodsPromotionFragment.TYPE_LOCKED));
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same pre-built fragment each time, never a new one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String t;
            switch (position) {
                case 0:
                    // Position 0, the TYPE_UNLOCKED fragment.
                    t = "未锁定";
                    break;
                case 1:
                    // Position 1, the TYPE_LOCKED fragment; positions past 1 fall to the empty
                    // default, though getCount is 2.
                    t = "已锁定";
                    break;
                default:
                    t = "";
                    break;
            }
            return t;
        }
    }
}
