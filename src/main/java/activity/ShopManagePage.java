package activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import java.util.Observable;

import view.SwipyRefreshLayout;
import view.SwipyRefreshLayoutDirection;

/**
 * Shop settings menu. Each container row opens its own page, and image and address editing are
 * handled outside this page.
 */
public class ShopManagePage extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    private View backArrow, shopImgContainer, shopAddressContainer, shopInstructionContainer;
    private TextView title, shopName, shopType, bank, bankAccount, shopInstruction, shopAddress, shopImg;
    private SwipyRefreshLayout refresh;
    /**
     * Request code passed to EditContentPage when the introduction editor is opened.
     */
    private final int ACTION_TO_EDIT_INSTRUCTION = 0;

    @Override
    protected void onClick(int id, View view) {
        switch (id) {
            case R.id.back_button:
                finish();
                break;
            case R.id.shop_img_container:
                // Started with no extras, so the opened page cannot get shop data from this one.
                startActivity(new Intent(this, HotelImgPage.class));
                break;
            case R.id.shop_introduction_container:
                // The title and the hint text, which includes the 500-character limit, are passed
                // as literals, and the limit itself too.
                EditContentPage.comeToHere("商家介绍", "请输入商家的介绍，最多500个字", "", 500, this, ACTION_TO_EDIT_INSTRUCTION);
                break;
            case R.id.shop_address_container:
                startActivity(new Intent(this, HotelAddressPage.class));
                break;
        }
    }

    @Override
    protected void onDialogClicked(boolean b, int i) {

    }

    @Override
    public void preSetContentView() {

    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_shop_manage;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = (TextView) get(R.id.title_text);
        shopName = (TextView) get(R.id.shop_name);
        shopType = (TextView) get(R.id.shop_type);
        bank = (TextView) get(R.id.settlement_bank);
        bankAccount = (TextView) get(R.id.settlement_account);
        shopImgContainer = get(R.id.shop_img_container);
        shopImg = (TextView) get(R.id.shop_img);
        shopInstructionContainer = get(R.id.shop_introduction_container);
        shopInstruction = (TextView) get(R.id.shop_introduction);
        shopAddressContainer = get(R.id.shop_address_container);
        shopAddress = (TextView) get(R.id.shop_address);
        refresh = (SwipyRefreshLayout) get(R.id.swipy);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        shopImgContainer.setOnClickListener(this);
        shopInstructionContainer.setOnClickListener(this);
        shopAddressContainer.setOnClickListener(this);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        title.setText("商家管理");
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

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (SwipyRefreshLayoutDirection.TOP == direction) {

        }
        refresh.setRefreshing(false);
    }
}
