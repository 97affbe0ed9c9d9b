/*
 * Hosts three after-sales tabs, refund, return and exchange, each a fragment in a ViewPager. A
 * TabLayoutOnPageChangeListener passes swipes on to the tab strip, and selecting a tab scrolls the
 * pager through onTabSelected, so the two stay in step both ways. The tabs are built from the
 * adapter's page titles once the adapter is set.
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

import fragment.AfterServiceFragment;

import java.util.ArrayList;
import java.util.Observable;

public class AfterServiceManagePage extends BaseActivity implements TabLayout.OnTabSelectedListener
{
    private View backArrow;
    private TextView title;
    private ViewPager pv;
    private TabLayout tabs;
    private PVAdapter adapter;
    private TextView rightText;

    @Override
    protected void onClick(int id, View v)
    {
        switch (id)
        {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean positive, int tag)
    {

    }

    @Override
    public void preSetContentView()
    {

    }

    @Override
    public int contentViewResourceId()
    {
        return R.layout.page_generic_fixed_tab_with_pager;
    }

    @Override
    public void setViews()
    {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        pv = get(R.id.generic_tab_pager);
        tabs = get(R.id.generic_tab_tab);
        rightText = get(R.id.right_text);
        // The shared layout's right-side text is not used on this page. INVISIBLE hides it but
        // keeps the title bar's spacing.
        rightText.setVisibility(View.INVISIBLE);

        // Fixed mode with fill gravity spreads the three tabs evenly across the width.
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    @Override
    public void setListeners()
    {
        backArrow.setOnClickListener(this);
        pv.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(this);
    }

    @Override
    public void setAdapters()
    {
        adapter = new PVAdapter(getSupportFragmentManager());
        pv.setAdapter(adapter);
        // This must follow pv.setAdapter. Tabs are made from this adapter's count and
        // getPageTitle, so tab i matches page i.
        tabs.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void afterAll()
    {
        title.setText("售后管理");
    }

    @Override
    public void onSure(int action)
    {

    }

    @Override
    public void onCancel(int action)
    {

    }

    @Override
    public void update(Observable o, Object arg)
    {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        // Passing true asks the pager for a smooth scroll to the chosen page instead of a jump.
        pv.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {

    }

    class PVAdapter extends FragmentPagerAdapter
    {
        /**
         * The three fragments are made once, in the constructor. Their order fixes the page
         * positions, so it must match the titles in getPageTitle.
         */
        ArrayList<AfterServiceFragment> fragments = new ArrayList<>();

        public PVAdapter(FragmentManager fm)
        {
            super(fm);
            fragments.add(AfterServiceFragment.getInstance(AfterServiceFragment.TYPE_REFUND));
            fragments.add(AfterServiceFragment.getInstance(AfterServiceFragment.TYPE_RETURN));
            fragments.add(AfterServiceFragment.getInstance(AfterServiceFragment.TYPE_EXCHANGE));
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String title = "";
            switch (position)
            {
                // Positions 0 to 2 follow the fragment order; any other position gets an empty
                // title.
                case 0: title = "退款"; break;
                case 1: title = "退货"; break;
                case 2: title = "换货"; break;
            }
            return title;
        }
    }
}
