/*
 * Shows the merchant's home screen: a two-column grid of thirteen subsystem tiles, most of which
 * open a management page, plus a settings button in the title bar. The tile list items is created
 * empty in preSetContentView, filled by refreshUI from afterAll, and read by the inner SVAdapter
 * for both binding and click handling, so the views from setViews must exist before refreshUI
 * runs. Each tile carries a which number, and the holder's click switch turns that number into the
 * page to start. A successful return from the settings page sends the user to the login page and
 * closes this one.
 */
package activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseRecyclerAdapter;
import base.BaseRecyclerViewHolder;

import com.sinata.smarttravelprovider.R;

import entity.SubsystemEntity;

import java.util.ArrayList;
import java.util.Observable;

import view.HorizontalDividerItemDecoration;
import view.VerticalDividerItemDecoration;

/**
 * 主页
 */

public class MainPage extends BaseActivity{
    /**
     * Request code passed to startActivityForResult for the settings page and matched again in
     * onActivityResult.
     */
    private final int REQUEST_TO_SETTING = 0;

    private RecyclerView recycler;
    private ArrayList<SubsystemEntity> items;
    private ImageView rightImg;
    private TextView title;
    private StaggeredGridLayoutManager sgm;
    private SVAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled return leaves this page as it is; for
        // REQUEST_TO_SETTING it starts the login page and finishes this activity, so it is removed
        // from the back stack.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_SETTING:
                    startActivity(new Intent(this, LoginPage.class));
                    finish();
                    break;
            }
        }

    }

    @Override
    protected void onClick(int id, View view) {
        // id is the clicked view's id; setListeners wires only the title bar's right image to this
        // activity, and that image opens settings expecting a result.
        switch (id) {
            case R.id.right_img:
                Intent i = new Intent(this, SettingPage.class);
                startActivityForResult(i, REQUEST_TO_SETTING);
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean sure, int request) {

    }

    @Override
    public void preSetContentView() {
        // Created before the layout so refreshUI and the adapter find a non-null list; it stays
        // empty until afterAll calls refreshUI.
        items = new ArrayList<>();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_main_page;
    }

    @Override
    public void setViews() {
        recycler = get(R.id.recycler);
        title = get(R.id.title_text);
        rightImg = get(R.id.right_img);

        // Fixed size lets RecyclerView skip re-measuring itself when adapter content changes; the
        // back button is hidden with INVISIBLE, which keeps its layout space in the title bar.
        recycler.setHasFixedSize(true);
        get(R.id.back_button).setVisibility(View.INVISIBLE);
        rightImg.setVisibility(View.VISIBLE);

        // Two vertical columns. The thirteen tiles added in refreshUI fill seven rows.
        sgm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(sgm);

        // One white, 3-pixel, anti-aliased paint is shared by both divider decorations, so row and
        // column lines look the same.
        Paint pen = new Paint();
        pen.setStrokeWidth(3f);
        pen.setColor(Color.WHITE);
        pen.setAntiAlias(true);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).paint(pen).build());
        recycler.addItemDecoration(new VerticalDividerItemDecoration.Builder(this).paint(pen).build());
    }

    @Override
    public void setListeners() {
        rightImg.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {
    }

    @Override
    public void afterAll() {
        // The title shows the current user's merchant name and is set before the tiles are built.
        title.setText(getApp().getCurrentUser().getMerchantName());
        refreshUI();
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

    /**
     * Appends the thirteen subsystem tiles to items, which starts empty in preSetContentView, then
     * attaches a new adapter. The order of the add calls decides each tile's grid position.
     */
    private void refreshUI() {
        SubsystemEntity entity;
        // Each block builds a fresh entity, so the list never holds the same object twice; the
        // which value set here is the key the holder's onClick switches on, and it counts up with
        // list order, so it equals the tile's position.
        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_order_management);
        entity.setName(getString(R.string.main_page_order_management));
        entity.setWhich(0);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_room_management);
        entity.setName(getString(R.string.main_page_room_management));
        entity.setWhich(1);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_comment_management);
        entity.setName(getString(R.string.main_page_comments_management));
        entity.setWhich(2);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_finance_management);
        entity.setName(getString(R.string.main_page_finance_management));
        entity.setWhich(3);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_hotel_management);
        entity.setName(getString(R.string.main_page_hotel_management));
        entity.setWhich(4);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_sale_management);
        entity.setName(getString(R.string.main_page_sale_management));
        entity.setWhich(5);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_msg_center);
        entity.setName(getString(R.string.main_page_msg_management));
        entity.setWhich(6);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_client_service);
        entity.setName(getString(R.string.main_page_client_service_management));
        entity.setWhich(7);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_goods_management);
        entity.setName(getString(R.string.main_page_goods_management));
        entity.setWhich(8);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_after_service);
        entity.setName(getString(R.string.main_page_after_service));
        entity.setWhich(9);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_shop_management);
        entity.setName(getString(R.string.main_page_shop_management));
        entity.setWhich(10);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_goods_promotion);
        entity.setName(getString(R.string.main_page_goods_promotion));
        entity.setWhich(11);
        items.add(entity);

        entity = new SubsystemEntity();
        entity.setImgId(R.mipmap.logo_goods_order);
        entity.setName(getString(R.string.main_page_goods_order));
        entity.setWhich(12);
        items.add(entity);

        // The adapter is attached only after the list is full; items is not cleared first, so a
        // second call would append thirteen more tiles behind the first ones.
        adapter = new SVAdapter();
        recycler.setAdapter(adapter);
    }

    /**
     * Adapter over the outer items list with no copy of its own, so getItemCount and binding see
     * the list as it stands at each call.
     */
    class SVAdapter extends BaseRecyclerAdapter {
        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to its parent itself;
            // update casts this root to TextView, so child_generic_tv must have a TextView as its
            // root.
            return new ViewHolder(getLayoutInflater().inflate(R.layout.child_generic_tv, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends BaseRecyclerViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void preSetContentView() {

            }

            @Override
            public void setViews() {

            }

            @Override
            public void setListeners() {
                // The holder itself is the click listener, so taps on a tile land in onClick
                // below.
                itemView.setOnClickListener(this);
            }

            @Override
            public void setAdapters() {

            }

            @Override
            public void afterAll() {

            }

            @Override
            public void update(Observable observable, Object o) {

            }

            @Override
            public void onClick(View view) {
                // The adapter position picks the entity, but the page is chosen by its which
                // value; for example the fifth tile has which 4 and opens HotelManagePage. A which
                // value with no matching case starts nothing.
                SubsystemEntity entity = items.get(getPosition());
                switch (entity.getWhich()) {
                    case 0:
                        startActivity(new Intent(MainPage.this, HotelOrderManagementPage.class));
                        break;
                    case 1:
                        startActivity(new Intent(MainPage.this, RoomStateManagePage.class));
                        break;
                    case 2:
                        startActivity(new Intent(MainPage.this, CommentManagePage.class));
                        break;
                    case 3:
                        startActivity(new Intent(MainPage.this, FinanceManagePage.class));
                        break;
                    case 4:
                        startActivity(new Intent(MainPage.this, HotelManagePage.class));
                        break;
                    case 5:
                        startActivity(new Intent(MainPage.this, PromotionPage.class));
                        break;
                    case 6:
                        startActivity(new Intent(MainPage.this, SystemInfoPage.class));
                        break;
                    case 8:
                        startActivity(new Intent(MainPage.this, GoodsManagementPage.class));
                        break;
                    case 9:
                        startActivity(new Intent(MainPage.this, AfterServiceManagePage.class));
                        break;
                    case 10:
                        startActivity(new Intent(MainPage.this, ShopManagePage.class));
                        break;
                    case 11:
                        startActivity(new Intent(MainPage.this, GoodsPromotionManagementPage.class));
                        break;
                    case 12:
                        startActivity(new Intent(MainPage.this, GoodsOrderManagePage.class));
                        break;
                }
            }

            @Override
            public void update(int index) {
                // The inflated row is used directly as the TextView, with no child lookup.
                TextView tv = (TextView) itemView;

                SubsystemEntity entity = items.get(index);
                // The tile icon is drawn above the text at its intrinsic size, using the drawable
                // findDrawable returns for the stored image id.
                tv.setCompoundDrawablesWithIntrinsicBounds(null, findDrawable(entity.getImgId()), null, null);
                tv.setText(entity.getName());
            }
        }
    }
}
