/*
 * Manages floors in two tabs, unlocked and locked, each a StairsListFragment kept in frags in that
 * order. The ViewPager and TabLayout are linked both ways: page swipes move the tab through
 * TabLayoutOnPageChangeListener, and tab taps move the pager in onTabSelected. Pressing Enter in
 * the search field calls startSearch on the current fragment, and getTypeName exposes the field's
 * text. The right-hand text opens EditStairsPage, and onResume calls onHiddenChanged(false) on the
 * current tab when the page comes back.
 */
package activity;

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

import fragment.StairsListFragment;

import java.util.ArrayList;
import java.util.Observable;

public class StairsManagePage extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private ViewPager pv;
    private View backArrow;
    private TabLayout tabs;
    private PVAdapter adapter;
    /**
     * Index order matters: position 0 is the unlocked list and 1 the locked one, matching the
     * titles in getPageTitle. The list is filled in preSetContentView because the adapter and
     * onResume index into it.
     */
    private ArrayList<StairsListFragment> frags;
    private EditText searchBody;
    private TextView rightText;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the current tab on coming back, so a floor added or edited in EditStairsPage
        // shows, as RoomSetManagePage does.
        if (frags.get(pv.getCurrentItem()).isAdded()) {
            frags.get(pv.getCurrentItem()).onHiddenChanged(false);
        }
    }

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.right_text:
                startActivity(new Intent(this, EditStairsPage.class));
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean b, int i) {

    }

    @Override
    public void preSetContentView() {
        frags = new ArrayList<StairsListFragment>();
        frags.add(StairsListFragment.getInstance(StairsListFragment.TYPE_UNLOCKED));
        frags.add(StairsListFragment.getInstance(StairsListFragment.TYPE_LOCKED));
    }

    @Override
    public int contentViewResourceId() {
        // Reuses the room-type layout, which supplies the pager, tab bar, search field and right
        // text used here.
        return R.layout.page_room_type_manage;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        pv = get(R.id.generic_tab_pager);
        tabs = get(R.id.generic_tab_tab);
        searchBody = get(R.id.to_search);
        rightText = get(R.id.right_text);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        pv.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(this);
        searchBody.setOnClickListener(this);
        rightText.setOnClickListener(this);
        searchBody.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key's down event is handled: it hides the keyboard, starts the
                // search and returns true, so the key is consumed. Every other key, and the Enter
                // release, return false and go on to the field's default handling.
                boolean dealt = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                            }
                            // Only the tab currently in view is told to search.
                            frags.get(pv.getCurrentItem()).startSearch();
                            dealt = true;
                        }
                        break;
                }
                return dealt;
            }
        });
    }

    @Override
    public void setAdapters() {
        takeRestoredPages(pv, frags);
        adapter = new PVAdapter(getSupportFragmentManager());
        pv.setAdapter(adapter);
        // Tab titles come from getPageTitle, so the tab bar gets one tab for each fragment in
        // frags.
        tabs.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void afterAll() {
        searchBody.setHint("请输入楼层别名进行搜索");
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
            // Any position other than 0 or 1 gets an empty title; with two fragments none occurs.
            String title = "";
            switch (position) {
                case 0:
                    title = "未锁定";
                    break;
                case 1:
                    title = "已锁定";
                    break;
            }
            return title;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Smooth-scrolls the pager to the tapped tab. If that fragment is already visible, it then
        // calls onHiddenChanged(false) on it, as onResume does.
        pv.setCurrentItem(tab.getPosition(), true);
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

    /**
     * Public so that code holding this activity can read the current search text. It returns an
     * empty string when the field is empty.
     */
    public String getTypeName() {
        String name = searchBody.getText().toString();
        if (TextUtils.isEmpty(name)) name = "";
        return name;
    }
}
