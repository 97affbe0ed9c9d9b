/*
 * Shows two pages of RoomSetFragment lists, unlocked rooms and locked rooms, under tabs, together
 * with a search box. The pager and the tabs follow each other through
 * TabLayoutOnPageChangeListener in one direction and onTabSelected in the other. Pressing Enter in
 * the search box hides the keyboard and calls startSearch on the current page's fragment, and
 * getTypeName exposes the typed text. On resume and on tab selection the current fragment gets
 * onHiddenChanged(false) to tell it that it is showing. The right-hand text opens EditSetPage.
 */
package activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import fragment.RoomSetFragment;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 房间管理设置页面 包含锁定、未锁定 两个状态的房间
 */

public class RoomSetManagePage extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private View backArrow;
    private ViewPager pv;
    private TabLayout tabs;
    private PVAdapter adapter;
    private EditText searchBody;
    private TextView rightText;

    /**
     * Index matches pager position. Position 0, titled "未锁定", holds the TYPE_UNLOCKED list, and
     * position 1, titled "已锁定", the TYPE_LOCKED one. Reordering this list requires changing
     * getPageTitle too.
     */
    private ArrayList<RoomSetFragment> frags;


    @Override
    protected void onResume() {
        super.onResume();
        // The isAdded check skips a fragment the pager has not attached yet, so the call only
        // reaches a fragment already in place.
        if (frags.get(pv.getCurrentItem()).isAdded()) {
            frags.get(pv.getCurrentItem()).onHiddenChanged(false);
        }
    }

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                {
                    finish();
                }
                break;
            case R.id.right_text:
                {
                    startActivity(new Intent(this,EditSetPage.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean sure, int request) {

    }

    @Override
    public void preSetContentView() {
        frags = new ArrayList<>();
        // The order of adds fixes which list sits at each pager position and tab title.
        frags.add(RoomSetFragment.getInstance(RoomSetFragment.TYPE_UNLOCKED));
        frags.add(RoomSetFragment.getInstance(RoomSetFragment.TYPE_LOCKED));
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_room_type_manage;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        pv = get(R.id.generic_tab_pager);
        tabs = get(R.id.generic_tab_tab);
        searchBody = get(R.id.to_search);
        rightText = get(R.id.right_text);

        searchBody.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down half of Enter counts, so one press runs one search, and
                // returning true keeps the key from reaching the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager.isActive()) {
                        manager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
                    }
                    // The search reaches only the fragment on screen; the other page is not
                    // searched.
                    RoomSetFragment fragment = frags.get(pv.getCurrentItem());
                    fragment.startSearch();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        // Swipes move the tab indicator, while the next line makes tab taps move the pager, which
        // keeps the two in sync.
        pv.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(this);
        // onClick has no case for the search box, so its taps go to the default branch and do
        // nothing.
        searchBody.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {
        takeRestoredPages(pv, frags);
        adapter = new PVAdapter(getSupportFragmentManager());
        pv.setAdapter(adapter);
        // The tabs are built from the adapter's page titles, one tab for each entry in frags.
        tabs.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void afterAll() {
        searchBody.setHint(R.string.set_manage_search_hint);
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
    public void onTabSelected(TabLayout.Tab tab) {
        pv.setCurrentItem(tab.getPosition(),true);
        // Only a fragment that is already visible gets the signal; one not yet shown by the pager
        // is skipped.
        if (frags.get(tab.getPosition()).isVisible()) {
            frags.get(tab.getPosition()).onHiddenChanged(false);
        }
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
            // Returns the instances built in preSetContentView rather than creating new ones, so
            // frags and the pager refer to the same fragments.
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return frags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 gets an empty title.
            String name = "";
            switch (position) {
                case 0:
                    {
                        name = "未锁定";
                    }
                    break;
                case 1:
                    {
                        name = "已锁定";
                    }
                    break;
            }
            return name;
        }
    }

    /**
     * Returns the search box text as typed, without trimming, and an empty string when the box is
     * empty.
     */
    public String getTypeName() {
        String raw = searchBody.getText().toString();
        if (TextUtils.isEmpty(raw)) raw = "";
        return raw;
    }
}
