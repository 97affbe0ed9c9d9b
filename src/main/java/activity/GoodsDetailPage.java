/*
 * Loads a goods item's details by id and shows them in a two-page vertical pager, with a bottom
 * bar whose buttons depend on which goods list opened the page. afterAll sends the request;
 * GetGoodsDetailCallback parses the result into details and calls initPage, which builds the
 * adapter and sets the buttons. The adapter reads details when it is created, so initPage must run
 * after parsing.
 */
package activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseFragment;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.GoodsDetailEntity;

import fragment.GoodsDetailBottomFragment;
import fragment.GoodsDetailTopFragment;
import fragment.GoodsManageListFragment;

import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import view.VerticalViewPager;

public class GoodsDetailPage extends BaseActivity implements ViewPager.OnPageChangeListener {
    private VerticalViewPager vpager;
    private View backArrow;
    private View bottomBar;
    private String goodsId;
    /**
     * Matched against GoodsManageListFragment's list types; -1 when absent, which matches no case
     * in initPage.
     */
    private int type;
    private VPAdapter adapter;
    private GoodsDetailEntity details;
    private RequestCallback getGoodsDetailCallback;
    /**
     * Set only after initPage returns, so it stays false if parsing or page setup throws.
     */
    private boolean isLoaded = false;
    private TextView leftButton;
    private TextView middleButton;
    private TextView rightButton;

    @Override
    protected void onClick(int id, View view) {
        // Only the back button has a case; the three bottom buttons fall through to default.
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void preSetContentView() {
        goodsId = getIntent().getStringExtra("goodsId");
        type = getIntent().getIntExtra("type", -1);
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_goods_detail;
    }

    @Override
    public void setViews() {
        vpager = get(R.id.goods_detail_vertical_pager);
        backArrow = get(R.id.back_button);
        bottomBar = get(R.id.bottom_bar);
        get(R.id.all_pick).setVisibility(View.INVISIBLE);
        leftButton = get(R.id.left_button);
        middleButton = get(R.id.middle_button);
        rightButton = get(R.id.right_button);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        vpager.setOnPageChangeListener(this);
        leftButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        // The pager is built once the details are loaded, so its fragments hold them.
        requestDetail();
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

    class GetGoodsDetailCallback extends RequestCallback {

        @Override
        public void onStart() {
            showProgressDialog("正在加载数据...");
        }

        @Override
        public void onError(Exception e) {
            cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        /**
         * A null preprocess result shows the server alert, a nonzero code shows the server's
         * message, and a parse exception shows the parse alert; only code 0 with a good parse
         * builds the pager.
         */
        @Override
        public void onSuccess(String result) {
            cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    try {
                        details = new GoodsDetailEntity().parse(data.getResult());
                        initPage();
                        isLoaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.alert_parse);
                    }
                } else {
                    showToast(data.getMsg());
                }
            } else {
                showToast(R.string.alert_server);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Both fragments are created once, when the adapter is constructed, and getItem hands back
     * those same instances. Page 0 gets the parsed entity; the bottom page gets the entity's
     * details URL, or a fixed fallback URL when details is null.
     */
    class VPAdapter extends FragmentPagerAdapter {
        private BaseFragment top = GoodsDetailTopFragment.getInstance(details);
        private BaseFragment bottom = GoodsDetailBottomFragment
                .getInstance(details == null ? "https://www.baidu.com" : details.getGoodsDetailsUrl());

        public VPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 returns the bottom page, matching the count of 2.
            return position == 0 ? top : bottom;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void initPage() {
        adapter = new VPAdapter(getSupportFragmentManager());
        vpager.setAdapter(adapter);
        // Selling and unshelved items get delete plus an unshelve or shelve button; sold-out items
        // get only delete, on the right. An unknown type leaves the buttons as the layout set
        // them.
        switch (type) {
            case GoodsManageListFragment.TYPE_SELLING:
                leftButton.setVisibility(View.INVISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);

                // The labels are padded with full-width spaces on each side, which widens the
                // button text.
                middleButton.setText("　删除　");
                rightButton.setText("　下架　");
                break;
            case GoodsManageListFragment.TYPE_UNSHELF:
                leftButton.setVisibility(View.INVISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);

                middleButton.setText("　删除　");
                rightButton.setText("　上架　");
                break;
            case GoodsManageListFragment.TYPE_SOLD_OUT:
                leftButton.setVisibility(View.INVISIBLE);
                middleButton.setVisibility(View.INVISIBLE);
                rightButton.setVisibility(View.VISIBLE);

                rightButton.setText("　删除　");
                break;
        }
    }

    /**
     * Reuses one callback and skips the call while a request is in progress, so the pager is built
     * at most once per response.
     */
    private void requestDetail() {
        if (getGoodsDetailCallback == null) {
            getGoodsDetailCallback = new GetGoodsDetailCallback();
        }
        if (!getGoodsDetailCallback.isProcessing()) {
            NetRequest.getGoodsDetail(goodsId, getGoodsDetailCallback);
        }
    }
}
