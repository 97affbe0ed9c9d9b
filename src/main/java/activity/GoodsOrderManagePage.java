/*
 * Shows a tab strip over a pager of seven goods-order list fragments, one for each order filter.
 * setAdapters builds PVAdapter and hands its fragment list to takeRestoredPages before the pager
 * gets the adapter. It then creates the tabs from that adapter. Pager swipes move the tab
 * indicator, and a tab selection moves the pager, so the two stay in step in both directions. Only
 * the back arrow takes clicks.
 */
package activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import fragment.GoodsOrderFragment;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 订单管理
 */
public class GoodsOrderManagePage extends BaseActivity implements TabLayout.OnTabSelectedListener {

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

        // The shared layout's right-hand text has no use on this page, so it is hidden but still
        // keeps its space.
        rightText.setVisibility(View.INVISIBLE);

        // Scrollable mode lets the seven tabs run past the screen width instead of being squeezed
        // together.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        // This covers the pager-to-tab direction; onTabSelected covers tab-to-pager.
        pv.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(this);
    }

    @Override
    public void setAdapters() {
        adapter = new PVAdapter(getSupportFragmentManager());
        // The list is handed over before setAdapter, so that happens before the pager first asks
        // getItem for a page.
        takeRestoredPages(pv, adapter.fragments);
        pv.setAdapter(adapter);
        // Tab texts come from getPageTitle, so the tabs follow the adapter's position order.
        tabs.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void afterAll() {
        title.setText("订单管理");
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
        // The tab index is used directly as the pager and list index, which holds because the tabs
        // were built from this same adapter.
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
         * The order of this list defines each fragment's position, from all orders at 0 through
         * cancelled at 6, matching the state order of the detail page. getPageTitle labels by
         * position, so both must change together.
         */
        ArrayList<GoodsOrderFragment> fragments = new ArrayList<>();

        public PVAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(GoodsOrderFragment.getInstance(GoodsOrderFragment.TYPE_ALL));
            fragments.add(GoodsOrderFragment.getInstance(GoodsOrderFragment.TYPE_WAIT_FOR_PAYMENT));
            fragments.add(GoodsOrderFragment.getInstance(GoodsOrderFragment.TYPE_WAIT_FOR_DELIVERY));
            fragments.add(GoodsOrderFragment.getInstance(GoodsOrderFragment.TYPE_WAIT_FOR_RECEIPTION));
            fragments.add(GoodsOrderFragment.getInstance(GoodsOrderFragment.TYPE_WAIT_FOR_COMMENT));
            fragments.add(GoodsOrderFragment.getInstance(GoodsOrderFragment.TYPE_COMPLETE));
            fragments.add(GoodsOrderFragment.getInstance(GoodsOrderFragment.TYPE_CANCEL));
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in the constructor, so repeated calls for a position
            // give the same fragment object.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String t;
            // Any position beyond 6 gets an empty title, but getCount keeps positions within 0 to
            // 6.
            switch (position) {
                case 0:
                    t = "全部";
                    break;
                case 1:
                    t = "待付款";
                    break;
                case 2:
                    t = "待发货";
                    break;
                case 3:
                    t = "待收货";
                    break;
                case 4:
                    t = "待评价";
                    break;
                case 5:
                    t = "已完成";
                    break;
                case 6:
                    t = "已取消";
                    break;
                default:
                    t = "";
                    break;
            }
            return t;
        }
    }
}
