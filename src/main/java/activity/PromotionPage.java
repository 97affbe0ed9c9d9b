/*
 * Shows four promotion fragments as swipeable pages under fixed tabs and routes activity results
 * back to the fragment that asked for them. preSetContentView builds the fragment list, whose
 * order sets each page's position, its tab title in PVAdapter and its index in onActivityResult.
 * Tab taps move the pager through onTabSelected, and pager swipes move the tab through
 * TabLayoutOnPageChangeListener, so the two stay in step. Each fragment owns two request codes,
 * and results for either are passed to it.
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

import fragment.ContinuePromotionFragment;
import fragment.NightPromotionFragment;
import fragment.PrereservePromotionFragment;
import fragment.PromotionBaseFragment;
import fragment.TimeLimitedPromotionFragment;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 促销管理
 */

public class PromotionPage extends BaseActivity implements TabLayout.OnTabSelectedListener {
    /**
     * Codes pair up per fragment: code n and code n + 4 both belong to the fragment at index n of
     * frags.
     */
    public static final int REQUEST_FROM_NIGHT_PROMOTION = 0;
    public static final int REQUEST_FROM_PRERESERVE_PROMOTION = 1;
    public static final int REQUEST_FROM_CONTINUE_PROMOTION = 2;
    public static final int REQUEST_FROM_TIME_LIMITED_PROMOTION = 3;

    public static final int REQUEST_FROM_NIGHT_PROMOTION_TYPE = 4;
    public static final int REQUEST_FROM_PRERESERVE_PROMOTION_TYPE = 5;
    public static final int REQUEST_FROM_CONTINUE_PROMOTION_TYPE = 6;
    public static final int REQUEST_FROM_TIME_LIMITED_PROMOTION_TYPE = 7;

    private View backArrow;
    private TabLayout tabs;
    private ViewPager pv;
    private ArrayList<PromotionBaseFragment> frags;
    private PVAdapter adapter;
    private TextView title;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are forwarded, others are dropped here. Example:
        // REQUEST_FROM_PRERESERVE_PROMOTION_TYPE is 5, which lands on frags.get(1), the
        // PrereservePromotionFragment; these indices assume the order built in preSetContentView.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FROM_NIGHT_PROMOTION:
                    frags.get(0).onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_FROM_NIGHT_PROMOTION_TYPE:
                    frags.get(0).onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_FROM_PRERESERVE_PROMOTION:
                    frags.get(1).onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_FROM_PRERESERVE_PROMOTION_TYPE:
                    frags.get(1).onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_FROM_CONTINUE_PROMOTION:
                    frags.get(2).onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_FROM_CONTINUE_PROMOTION_TYPE:
                    frags.get(2).onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_FROM_TIME_LIMITED_PROMOTION:
                    frags.get(3).onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_FROM_TIME_LIMITED_PROMOTION_TYPE:
                    frags.get(3).onActivityResult(requestCode, resultCode, data);
                    break;

            }
        }
    }

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean sure, int request) {

    }

    @Override
    public void preSetContentView() {
        // This order fixes page positions 0 to 3, the tab titles in getPageTitle and the indices
        // used in onActivityResult, so all three must change together.
        frags = new ArrayList<>();
        frags.add(new NightPromotionFragment());
        frags.add(new PrereservePromotionFragment());
        frags.add(new ContinuePromotionFragment());
        frags.add(new TimeLimitedPromotionFragment());
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_generic_fixed_tab_with_pager;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        pv = get(R.id.generic_tab_pager);
        tabs = get(R.id.generic_tab_tab);
        title = get(R.id.title_text);

        // Fixed mode with fill gravity spreads the four tabs evenly across the full width instead
        // of letting them scroll.
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        get(R.id.right_text).setVisibility(View.INVISIBLE);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        // Pager swipes update the selected tab here, while onTabSelected handles the other
        // direction.
        pv.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(this);
    }

    @Override
    public void setAdapters() {
        // Runs with the same frags list the adapter will serve, before that adapter is created.
        takeRestoredPages(pv, frags);
        adapter = new PVAdapter(getSupportFragmentManager());
        pv.setAdapter(adapter);
        // Tabs are built from the adapter's page count and titles, so this needs the adapter just
        // set; a title change in getPageTitle shows up on the tabs.
        tabs.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void afterAll() {
        title.setText("促销管理");
    }

    @Override
    public void onSure(int action) {

    }

    @Override
    public void onCancel(int action) {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Passing true animates the pager to the tapped tab's page instead of jumping.
        pv.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    class PVAdapter extends FragmentPagerAdapter {
        public PVAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the already-built instance from frags; FragmentPagerAdapter calls this only
            // when its fragment manager holds no fragment for that position yet.
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return frags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the order of frags; any position outside 0 to 3 gets an empty title.
            String s = "";
            switch (position) {
                case 0:
                    s = "今夜甩卖";
                    break;
                case 1:
                    s = "提前预定";
                    break;
                case 2:
                    s = "连住优惠";
                    break;
                case 3:
                    s = "限时抢购";
                    break;
            }
            return s;
        }
    }
}
