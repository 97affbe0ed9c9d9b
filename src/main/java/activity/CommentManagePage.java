/*
 * Shows comments in four pages (all, good, middle, bad), each a CommentFragment in a ViewPager
 * kept in step with a TabLayout in both directions. The adapter is attached only after the first
 * layout pass, once the pager's width is known and imgWidth can be computed from it. Results from
 * reply screens are routed back by request code to the fragment at the same index, and
 * updateNumbers puts the latest counts into the tab titles.
 */
package activity;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import entity.TabNumberEntity;

import fragment.CommentFragment;

import java.util.ArrayList;
import java.util.Observable;

import utils.Utils;

public class CommentManagePage extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private TabLayout tabs;
    private ViewPager pv;
    private TextView title;
    private PVAdapter adapter;

    private ArrayList<CommentFragment> frags;

    private View backArrow;

    /**
     * Each request code equals the index of the fragment in frags that the result is forwarded to.
     */
    public static final int REQUEST_REPLY_FROM_ALL = 0;
    public static final int REQUEST_REPLY_FROM_GOOD = 1;
    public static final int REQUEST_REPLY_FROM_MIDDLE = 2;
    public static final int REQUEST_REPLY_FROM_BAD = 3;

    private TabNumberEntity tabNumber;
    /**
     * Static, so it is shared with every instance; it is set in onGlobalLayout before the adapter
     * is attached, so it already holds a value when the pages are created.
     */
    public static int imgWidth;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped and never reach the fragments.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REPLY_FROM_ALL:
                    frags.get(0).onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_REPLY_FROM_GOOD:
                    frags.get(1).onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_REPLY_FROM_MIDDLE:
                    frags.get(2).onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_REPLY_FROM_BAD:
                    frags.get(3).onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    protected void onClick(int id, View v) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.right_text:
                startActivity(new Intent(this, AddNewRoomTypePage.class));
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean sure, int request) {

    }

    @Override
    public void preSetContentView() {
        tabNumber = new TabNumberEntity();
        frags = new ArrayList<>();
        // The tab type matches tab position and the request code the fragment replies with.
        frags.add(CommentFragment.getInstance(CommentFragment.TYPE_ALL, "12"));
        frags.add(CommentFragment.getInstance(CommentFragment.TYPE_GOOD, "12"));
        frags.add(CommentFragment.getInstance(CommentFragment.TYPE_MIDDLE, "12"));
        frags.add(CommentFragment.getInstance(CommentFragment.TYPE_BAD, "12"));
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_comment_management;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        pv = get(R.id.generic_tab_pager);
        tabs = get(R.id.generic_tab_tab);
        title = get(R.id.title_text);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        // Swiping the pager moves the tab indicator, and onTabSelected moves the pager when a tab
        // is tapped.
        pv.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(this);
    }

    @Override
    public void setAdapters() {
        takeRestoredPages(pv, frags);
        adapter = new PVAdapter(getSupportFragmentManager());
        title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself on its first call, so the adapter is attached
                    // only once; the method name changed in API 16, hence the branch.
                    title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Pager width minus 40 dp, split five ways; a 1080 px pager at 3x density gives
                // (1080 - 120) / 5 = 192 px.
                imgWidth = (pv.getMeasuredWidth() - Utils.dip2px(CommentManagePage.this, 40)) / 5;
                pv.setAdapter(adapter);
                // The tabs are built from getPageTitle, so they start with whatever counts
                // tabNumber holds at this moment.
                tabs.setTabsFromPagerAdapter(adapter);
            }
        });
    }

    @Override
    public void afterAll() {
        title.setText("评价管理");
    }

    @Override
    public void onSure(int action) {

    }

    @Override
    public void onCancel(int action) {

    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        pv.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The counts are copied into this page's own tabNumber, so the adapter's getPageTitle reads
     * the same values as the labels set here. The tabs exist only after onGlobalLayout has run, so
     * this must be called after that.
     */
    public void updateNumbers(TabNumberEntity tabNumber) {
        this.tabNumber.setGoodNumber(tabNumber.getGoodNumber());
        this.tabNumber.setDifferenceNumber(tabNumber.getDifferenceNumber());
        this.tabNumber.setScoreNumber(tabNumber.getScoreNumber());
        this.tabNumber.setGeneralNumber(tabNumber.getGeneralNumber());
        // Tab 0 uses scoreNumber, tab 2 generalNumber and tab 3 differenceNumber, matching
        // getPageTitle.
        tabs.getTabAt(0).setText("全部(" + this.tabNumber.getScoreNumber() + ")");
        tabs.getTabAt(1).setText("好评(" + this.tabNumber.getGoodNumber() + ")");
        tabs.getTabAt(2).setText("中评(" + this.tabNumber.getGeneralNumber() + ")");
        tabs.getTabAt(3).setText("差评(" + this.tabNumber.getDifferenceNumber() + ")");
    }

    class PVAdapter extends FragmentPagerAdapter {

        public PVAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return frags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 3 gets an empty title.
            String s = "";
            switch (position) {
                case 0:
                    s = "全部(" + tabNumber.getScoreNumber() + ")";
                    break;
                case 1:
                    s = "好评(" + tabNumber.getGoodNumber() + ")";
                    break;
                case 2:
                    s = "中评(" + tabNumber.getGeneralNumber() + ")";
                    break;
                case 3:
                    s = "差评(" + tabNumber.getDifferenceNumber() + ")";
                    break;
            }
            return s;
        }
    }
}
