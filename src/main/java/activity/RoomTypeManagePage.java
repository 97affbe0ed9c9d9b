/*
 * Hosts two room-type lists in a tabbed pager, with a search box and an add button.
 * preSetContentView builds the two list fragments, unlocked first and locked second. setViews
 * binds the widgets, setListeners keeps the tabs and the pager in step in both directions, and
 * setAdapters hands the fragment list to the pager. Pressing Enter in the search box hides the
 * keyboard and calls startSearch on the fragment now shown, and getTypeName exposes the typed
 * text. On resume and on tab selection, the shown fragment is sent onHiddenChanged(false).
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

import fragment.RoomTypeListFragment;

import java.util.ArrayList;
import java.util.Observable;

public class RoomTypeManagePage extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private View backArrow;
    private EditText searchBody;
    private TextView rightText;

    private TabLayout tabs;
    private ViewPager pv;

    /**
     * The list order fixes the page order. Index 0 is the unlocked list and index 1 the locked
     * one, matching the titles in PVAdapter.getPageTitle.
     */
    private ArrayList<RoomTypeListFragment> frags;

    private PVAdapter adapter;

    // Refreshes the current tab on coming back, so a room type added or edited in
    // AddNewRoomTypePage shows, as RoomSetManagePage does.
    @Override protected void onResume() {
        super.onResume();
        // The isAdded check skips the call while the current page's fragment is not attached to
        // the activity.
        if (frags.get(pv.getCurrentItem()).isAdded()) frags.get(pv.getCurrentItem()).onHiddenChanged(false);
    }

    @Override protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button: finish(); break;
            case R.id.right_text : startActivity(new Intent(this, AddNewRoomTypePage.class)); break;
        }
    }

    @Override protected void onDialogClicked(boolean sure, int request) {}

    /**
     * Every other method looks fragments up by pager position in this list, so it must be filled
     * before they run.
     */
    public void preSetContentView() {
        frags = new ArrayList<>();
        frags.add(RoomTypeListFragment.getInstance(RoomTypeListFragment.TYPE_UNLOCKED));
        frags.add(RoomTypeListFragment.getInstance(RoomTypeListFragment.TYPE_LOCKED));
    }

    @Override public int contentViewResourceId() { return R.layout.page_room_type_manage; }

    @Override public void setViews() {
        backArrow = get(R.id.back_button);
        pv = get(R.id.generic_tab_pager);
        tabs = get(R.id.generic_tab_tab);
        searchBody = get(R.id.to_search);
        rightText = get(R.id.right_text);

    }

    @Override public void setListeners() {
        backArrow.setOnClickListener(this);
        // The page listener moves the tab indicator when the user swipes, and the tab listener
        // (this) moves the pager when a tab is tapped.
        pv.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(this);

        searchBody.setOnClickListener(this);
        rightText.setOnClickListener(this);

        searchBody.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so the search runs once per press and not again on
                // key-up.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    // Closes the keyboard before the search starts; flag 0 means no special hide
                    // options.
                    if (inputMethodManager.isActive())
                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                    // The search goes to whichever fragment is on screen, so each tab searches
                    // only its own list.
                    frags.get(pv.getCurrentItem()).startSearch();

                    return true;
                }

                return false;
            }
        });
    }

    @Override public void setAdapters() {
        takeRestoredPages(pv, frags);
        pv.setAdapter(adapter = new PVAdapter(getSupportFragmentManager()));
        // Builds one tab per adapter page, titled from getPageTitle, so it must follow setAdapter.
        tabs.setTabsFromPagerAdapter(adapter);
    }

    @Override public void afterAll() {
        searchBody.setHint(R.string.room_type_manage_search_hint);
    }

    @Override public void onSure(int action) {}

    @Override public void onCancel(int action) {}

    @Override public void update(Observable observable, Object data) {}

    // ------------------------------------------------------------------------------------
    @Override public void onTabSelected(TabLayout.Tab tab) {
        // The second argument asks for a smooth scroll to the page instead of a jump.
        pv.setCurrentItem(tab.getPosition(), true);
        // isVisible skips the call when the selected fragment is not yet on screen.
        if(frags.get(tab.getPosition()).isVisible()) frags.get(tab.getPosition()).onHiddenChanged(false);
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {}

    @Override public void onTabReselected(TabLayout.Tab tab) {}

    // ------------------------------------------------------------------------------------
    /**
     * Provide the input text to the caller
     */
    public String getTypeName() {
        // Editable.toString never yields null, so the isEmpty check only turns null into "".
        // Callers therefore get the text as typed, possibly "", but never null.
        String typeName = searchBody.getText().toString();
        if(TextUtils.isEmpty(typeName)) typeName = "";
        return typeName;
    }

    // ------------------------------------------------------------------------------------
    class PVAdapter extends FragmentPagerAdapter {
        public PVAdapter(FragmentManager fm) { super(fm); }

        @Override public Fragment getItem(int position) { return frags.get(position); }

        @Override public int getCount() { return frags.size(); }

        /**
         * Titles follow the fragment order in preSetContentView. Any position other than 0 or 1
         * gets an empty title.
         */
        @Override public CharSequence getPageTitle(int position) {
            String title = "";

            switch(position) {
                case 0: title = "未锁定"; break;
                case 1: title = "已锁定"; break;
            }

            return title;
        }
    }
}
