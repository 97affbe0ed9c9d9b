/*
 * Goods management screen with three fixed tabs, each a GoodsManageListFragment for one list type:
 * selling, unshelved and sold out. setAdapters fills the pager and builds the tabs from its
 * titles. setListeners links both ways: pager swipes move the tab through
 * TabLayoutOnPageChangeListener, and tab taps move the pager through onTabSelected.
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

import fragment.GoodsManageListFragment;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 商品管理页面
 */
public class GoodsManagementPage extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private View backArrow;
    private TextView title;
    private ViewPager pv;
    private TabLayout tabs;
    private TextView rightText;
    private PVAdapter adapter;

    @Override
    protected void onClick(int id, View view) {
        // Switches on the id argument the base class passes in rather than reading the view; only
        // back is handled.
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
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
        rightText.setVisibility(View.INVISIBLE);
        // Fixed mode with fill gravity splits the bar evenly among the three tabs.
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        pv.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(this);
    }

    @Override
    public void setAdapters() {
        // The adapter must be set on the pager before the tabs are built from it, since the tab
        // titles come from getPageTitle.
        adapter = new PVAdapter(getSupportFragmentManager());
        pv.setAdapter(adapter);
        tabs.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void afterAll() {
        title.setText(R.string.main_page_goods_management);
    }

    @Override
    public void onSure(int action) {

    }

    @Override
    public void onCancel(int action) {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    protected void onDialogClicked(boolean sure, int request) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Smooth-scrolls the pager to the tapped tab; with the page listener above, this keeps tab
        // and page in step.
        pv.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Fragments are created once in the constructor, in the same order as the titles in
     * getPageTitle, so position 0 is selling, 1 unshelved, 2 sold out.
     */
    class PVAdapter extends FragmentPagerAdapter {
        ArrayList<GoodsManageListFragment> fragments = new ArrayList<>();

        public PVAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(GoodsManageListFragment.getInstance(GoodsManageListFragment.TYPE_SELLING));
            fragments.add(GoodsManageListFragment.getInstance(GoodsManageListFragment.TYPE_UNSHELF));
            fragments.add(GoodsManageListFragment.getInstance(GoodsManageListFragment.TYPE_SOLD_OUT));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String s;
            // Positions beyond the three tabs get an empty title.
            switch (position) {
                case 0:
                    s = "销售中";
                    break;
                case 1:
                    s = "未上架";
                    break;
                case 2:
                    s = "售完下架";
                    break;
                default:
                    s = "";
                    break;
            }
            return s;
        }
    }
}
