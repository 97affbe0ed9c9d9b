/*
 * Shows the merchant's hotel orders in seven tabs backed by a ViewPager of HotelOrderFragment
 * instances, one per order state plus an all-orders tab. preSetContentView creates the fragment
 * list, and the PVAdapter constructor fills it during setAdapters. Titles are chosen by position,
 * so the order in which fragments are added and the getPageTitle switch must stay aligned.
 * Listeners keep tab and pager in step in both directions, and a RESULT_OK for
 * REQUEST_TO_CONFIRM_CHECKED_IN refreshes the fragment on the current page.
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

import fragment.HotelOrderFragment;

import java.util.ArrayList;
import java.util.Observable;

public class HotelOrderManagementPage extends BaseActivity implements TabLayout.OnTabSelectedListener {
  private PVAdapter               adapter;
  private ViewPager               pv;
  private TabLayout               tabs;
  private View                    backArrow;
  private TextView                title, rightText;

  /**
   * Package-private so PVAdapter can fill it; each index equals the pager position and tab of its
   * fragment.
   */
  ArrayList<HotelOrderFragment>   fragments;

  private String id;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
      case REQUEST_TO_CONFIRM_CHECKED_IN:
        // Only the fragment on screen is refreshed; other tabs keep whatever they last loaded.
        fragments.get(pv.getCurrentItem()).refresh();
        break;

      default:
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

    default:
      break;
    }
  }

  @Override
  protected void onDialogClicked(boolean sure, int request) {

  }

  @Override
  public void preSetContentView() {
    // Must exist before setAdapters, because the PVAdapter constructor appends to this list.
    fragments = new ArrayList<>();
    id = getIntent().getStringExtra("id");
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
    // The right-hand text stays hidden, though afterAll still sets its label.
    rightText.setVisibility(View.INVISIBLE);
  }

  @Override
  public void setListeners() {
    backArrow.setOnClickListener(this);
    // Pager swipes move the tab indicator, and onTabSelected moves the pager when a tab is tapped.
    pv.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
    tabs.setOnTabSelectedListener(this);
  }

  @Override
  public void setAdapters() {
    adapter = new PVAdapter(getSupportFragmentManager());
    // Runs after the adapter constructor has filled fragments and before the adapter is attached
    // to the pager.
    takeRestoredPages(pv, fragments);
    pv.setAdapter(adapter);
    // Tabs are built from the adapter's count and titles, which gives seven tabs here.
    tabs.setTabsFromPagerAdapter(adapter);
  }

  @Override
  public void afterAll() {
    title.setText(R.string.hotel_order_manage_title);
    rightText.setText(R.string.hotel_order_manage_today_detail);
  }

  @Override
  public void onSure(int request) {

  }

  @Override
  public void onCancel(int request) {

  }

  @Override
  public void update(Observable observable, Object data) {

  }

  public static final int REQUEST_TO_CONFIRM_CHECKED_IN = 0;

  class PVAdapter extends FragmentPagerAdapter {
    public PVAdapter(FragmentManager fm) {
      super(fm);
      // The states are those used on the detail page, with STATE_ALL as the "all" tab.
      // STATE_HAS_LEFT_COMMENTING has no tab of its own, so position 6 carries STATE_CANCELED.
      fragments.add(HotelOrderFragment.getInstance(HotelOrderFragment.STATE_ALL));
      fragments.add(HotelOrderFragment.getInstance(HotelOrderFragment.STATE_WAIT_FOR_CONFIRM));
      fragments.add(HotelOrderFragment.getInstance(HotelOrderFragment.STATE_WAIT_FOR_PAYMENT));
      fragments.add(HotelOrderFragment.getInstance(HotelOrderFragment.STATE_WAIT_FOR_CHECK_IN));
      fragments.add(HotelOrderFragment.getInstance(HotelOrderFragment.STATE_CHECKED_IN));
      fragments.add(HotelOrderFragment.getInstance(HotelOrderFragment.STATE_HAS_LEFT_COMMENTED));
      fragments.add(HotelOrderFragment.getInstance(HotelOrderFragment.STATE_CANCELED));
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
      // Position 0 is the all tab and 1 to 6 match the states added at the same indexes in the
      // constructor; any other position gets an empty title.
      String s;
      switch (position) {
      case 0:
        s = "全部";
        break;

      case 1:
        s = "待确认";
        break;

      case 2:
        s = "待付款";
        break;

      case 3:
        s = "待入住";
        break;

      case 4:
        s = "已入住";
        break;

      case 5:
        s = "已离店";
        break;

      case 6:
        s = "已取消";
        break;

      default:
        s = "";
        break;
      }
      return s;
    }
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // Scrolls smoothly to the page at the tapped tab's index, which is valid because tabs and
    // pages come from the same adapter.
    pv.setCurrentItem(tab.getPosition(), true);
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {

  }
}
