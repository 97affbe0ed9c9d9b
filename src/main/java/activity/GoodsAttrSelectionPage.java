/*
 * Shows a goods item's attribute groups as tappable tags, narrows which tags stay selectable from
 * the valid attribute combinations, and updates price and stock for the combination picked.
 * afterAll titles the page and requests the attribute data by goods id. GetAttrsCallback parses
 * the response into pageInfo, set and attributeChains, then calls iniViews. iniViews builds one
 * title and flow row per type name and ends in iniCount, which fills image, price and stock and
 * wires the amount buttons. Taps on main tags go through doClickAttribute, which reads set,
 * attributeChains and clickedAttributes; taps on "other" tags go through OtherClickListener and
 * doClickOtherAttribute, which keep one choice per type.
 */
package activity;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import com.sinata.smarttravelprovider.R;

import entity.AttributeEntity;
import entity.AttributePageInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import utils.ImageLoader;

import view.FlowLayout;

public class GoodsAttrSelectionPage extends BaseActivity {
    private View backArrow;
    private TextView title;
    private LinearLayout container;
    private RequestCallback getAttrsCallback;
    private String goodsId;
    private AttributePageInfo pageInfo;
    private ArrayList<AttributeEntity> set;
    private ArrayList<TextView> titles;
    /**
     * Attributes the user has selected, in tap order; a chain matches only when it contains all of
     * them.
     */
    private ArrayList<AttributeEntity> clickedAttributes;
    /**
     * Attribute combinations from the server; each list is one combination, used both to enable
     * tags and to key price and stock.
     */
    private ArrayList<LinkedList<AttributeEntity>> attributeChains;
    private ArrayList<FlowLayout> containers;
    /**
     * Main-group tag views only; doClickAttribute restyles exactly these, so "other" tags are
     * never greyed out by chain filtering.
     */
    private ArrayList<TextView> attributes;
    private ArrayList<String> titlesStr;
    private ImageView img;
    private TextView price;
    private TextView stock;
    private ImageView plus;
    private ImageView minus;
    private EditText amountEt;
    private boolean loaded = false;
    /**
     * Raw intent value; it keeps -1 when the caller passes no "type" extra.
     */
    private int type = -1;
    private final int TYPE_SHOPPING_CART = 0;
    private final int TYPE_BUY_NOW = 1;
    private ArrayList<AttributeEntity> otherSet;
    private ArrayList<TextView> selectedOther;
    private ArrayList<FlowLayout> otherContainer;
    private ArrayList<TextView> otherTitles;
    private ArrayList<String> otherTitlesStr;

    @Override
    protected void onClick(int id, View view) {

    }

    @Override
    public void onClick(View v) {
        // All attribute tags are inflated from one layout and share R.id.attr_tv, so this single
        // case serves every main tag; the tag object tells them apart.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.attr_tv:
                doClickAttribute(v);
                break;
            case R.id.attr_plus:
                increase();
                break;
            case R.id.attr_minus:
                decrease();
                break;
            default:
                break;
        }
    }

    @Override
    public void preSetContentView() {
        // Read before the layout is set so requestPage in afterAll has the id to send.
        goodsId = getIntent().getStringExtra("goodsId");
        type = getIntent().getIntExtra("type", -1);
        clickedAttributes = new ArrayList<>();
        containers = new ArrayList<>();
        titles = new ArrayList<>();
        attributes = new ArrayList<>();
        otherSet = new ArrayList<>();
        selectedOther = new ArrayList<>();
        otherTitles = new ArrayList<>();
        otherContainer = new ArrayList<>();
    }

    @Override
    public int contentViewResourceId() {
        return R.layout.page_attribute_selection;
    }

    @Override
    public void setViews() {
        backArrow = get(R.id.back_button);
        title = get(R.id.title_text);
        container = get(R.id.flow_container);
        img = get(R.id.attr_img);
        price = get(R.id.attr_price);
        stock = get(R.id.attr_sales);
        plus = get(R.id.attr_plus);
        minus = get(R.id.attr_minus);
        amountEt = get(R.id.attr_amount_et);
    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
    }

    @Override
    public void setAdapters() {

    }

    @Override
    public void afterAll() {
        title.setText("商品规格");
        requestPage();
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

    class GetAttrsCallback extends RequestCallback {
        @Override
        public void onStart() {
            showProgressDialog("正在获取信息...");
        }

        @Override
        public void onError(Exception e) {
            cancelProgressDialog();
            showToast(R.string.alert_internet);
        }

        @Override
        public void onSuccess(String result) {
            cancelProgressDialog();
            Data data = Data.preprocess(result);
            if (data != null) {
                if (data.getCode() == 0) {
                    try {
                        pageInfo = new AttributePageInfo().parse(data.getResult());
                        set = pageInfo.getSet();
                        attributeChains = pageInfo.getAttributeChains();
                        iniViews();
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

    /**
     * Collects the distinct type names of each attribute list in first-seen order; with set
     * holding types Color, Size, Color this gives [Color, Size]. Order here becomes the order of
     * rows on screen.
     */
    private void countTitles() {
        if (set != null) {
            titlesStr = new ArrayList<>();
            for (AttributeEntity attr : set) {
                if (!titlesStr.contains(attr.getTypeName())) {
                    titlesStr.add(attr.getTypeName());
                }
            }
        }
        if (otherSet != null) {
            otherTitlesStr = new ArrayList<>();
            for (AttributeEntity attr : otherSet) {
                if (!otherTitlesStr.contains(attr.getTypeName())) {
                    otherTitlesStr.add(attr.getTypeName());
                }
            }
        }

    }

    /**
     * Must run after countTitles, since the title lists drive row creation. Each row's FlowLayout
     * is tagged with its type name; each attribute then goes into the first row whose tag equals
     * its type name and the inner loop breaks.
     */
    private void iniViews() {
        countTitles();
        if (set != null) {
            for (String title : titlesStr) {
                TextView t = (TextView) getLayoutInflater().inflate(R.layout.child_attr_type, container, false);
                FlowLayout f = (FlowLayout) getLayoutInflater().inflate(R.layout.child_attr_flow, container, false);
                f.setTag(title);
                t.setText(title);
                containers.add(f);
                titles.add(t);
            }
            for (AttributeEntity attr : set) {
                for (FlowLayout flow : containers) {
                    if (flow.getTag().equals(attr.getTypeName())) {
                        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.child_attr_tv, flow, false);
                        attributes.add(tv);
                        tv.setTag(attr);
                        tv.setText(attr.getName());
                        tv.setOnClickListener(this);
                        flow.addView(tv);
                        break;
                    }
                }
            }
            // Adds title, tag row and a gap view for each type, keeping titles and containers
            // index-aligned as they were filled together.
            for (int i = 0; i < containers.size(); i++) {
                container.addView(titles.get(i));
                container.addView(containers.get(i));
                container.addView(getLayoutInflater().inflate(R.layout.child_gap, container, false));
            }
        }
        // Other tags get their own listener, so doClickAttribute never handles them and they are
        // not added to attributes.
        if (otherSet != null) {
            OtherClickListener otherClickListener = new OtherClickListener();
            for (String title : otherTitlesStr) {
                TextView t = (TextView) getLayoutInflater().inflate(R.layout.child_attr_type, container, false);
                FlowLayout f = (FlowLayout) getLayoutInflater().inflate(R.layout.child_attr_flow, container, false);
                f.setTag(title);
                t.setText(title);
                otherContainer.add(f);
                otherTitles.add(t);
            }
            for (AttributeEntity attr : otherSet) {
                for (FlowLayout flow : otherContainer) {
                    if (flow.getTag().equals(attr.getTypeName())) {
                        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.child_attr_tv, flow, false);
                        tv.setTag(attr);
                        tv.setText(attr.getName());
                        tv.setOnClickListener(otherClickListener);
                        flow.addView(tv);
                        break;
                    }
                }
            }
            for (int i = 0; i < otherContainer.size(); i++) {
                container.addView(otherTitles.get(i));
                container.addView(otherContainer.get(i));
                container.addView(getLayoutInflater().inflate(R.layout.child_gap, container, false));
            }
        }
        iniCount();
    }

    /**
     * Runs after the rows exist and sets loaded once price, stock and image are first shown.
     */
    private void iniCount() {
        minus.setOnClickListener(this);
        plus.setOnClickListener(this);
        // The listener removes itself on its first layout pass, then sizes the amount field to the
        // measured height of the plus button; the removal call differs before API 16.
        title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) amountEt.getLayoutParams();
                params.height = plus.getMeasuredHeight();
                amountEt.setLayoutParams(params);
            }
        });
        ImageLoader.downLoadAndDisplayImageInList(pageInfo.getImgUrl(), img);
        price.setText("￥" + pageInfo.getGoodsShopsMoney());
        stock.setText("库存" + pageInfo.getStockNum() + "件");
        loaded = true;
    }

    /**
     * Toggles the tapped attribute, then recomputes availability. Every unselected attribute is
     * disabled, and every chain containing all selected attributes re-enables its members. Example
     * with chains [Red,S], [Red,M], [Blue,S]: tapping Red leaves clicked {Red}, the first two
     * chains match, so Red, S and M are enabled and Blue is disabled.
     */
    private void doClickAttribute(View tv) {
        TextView mTv = (TextView) tv;
        AttributeEntity currentAttr = (AttributeEntity) tv.getTag();
        currentAttr.setClicked(!currentAttr.isClicked());
        tv.setBackgroundResource(currentAttr.isClicked() ? R.drawable.shape_attr_selected
                : R.drawable.shape_attr_normal);
        if (currentAttr.isClicked()) {
            clickedAttributes.add(currentAttr);
            // A deselected tag is not restyled here; the refresh loop below gives it the normal or
            // disabled look.
            mTv.setTextColor(getResources().getColor(R.color.system_white));
        } else {
            clickedAttributes.remove(currentAttr);
        }
        // Selected attributes are skipped, so they keep whatever enable flag they had and are
        // never greyed out by this pass.
        for (AttributeEntity attr : set) {
            if (!attr.isClicked()) {
                attr.setEnable(false);
            }
        }
        for (LinkedList<AttributeEntity> other : attributeChains) {
            if (other.containsAll(clickedAttributes)) {
                for (AttributeEntity attr : other) {
                    attr.setEnable(true);
                }
            }
        }
        // Re-enables every view first so a tag disabled on an earlier tap can become tappable
        // again; selected and enabled tags keep their selected style.
        for (TextView v : attributes) {
            v.setEnabled(true);
            AttributeEntity attr = (AttributeEntity) v.getTag();
            if (attr.isEnable() && !attr.isClicked()) {
                v.setBackgroundResource(R.drawable.shape_attr_normal);
                v.setTextColor(getResources().getColor(R.color.system_black));
            } else if (!attr.isEnable()) {
                v.setEnabled(false);
                v.setBackgroundResource(R.drawable.shape_attr_disable);
                v.setTextColor(getResources().getColor(R.color.default_grey));
            }
        }
        // Both lookups only change text when the selection is a complete chain, so a partial
        // selection leaves the previous price and stock showing.
        checkPrice();
        showStock();
    }

    private void checkPrice() {
        LinkedList<AttributeEntity> found = findChain();
        if (found != null) {
            // The matched chain object is the key into the price map.
            price.setText("￥" + pageInfo.getPrices().get(found));
        }
    }

    private void showStock() {
        LinkedList<AttributeEntity> found = findChain();
        if (found != null) {
            stock.setText("库存" + pageInfo.getStocks().get(found) + "件");
        }
    }

    /**
     * Returns a chain whose size equals the number of selected attributes and which contains them
     * all, i.e. an exact combination; if several match, the last one in attributeChains wins.
     * Example: clicked {Red,S} matches [Red,S] but not [Red] or [Red,S,Cotton].
     */
    private LinkedList<AttributeEntity> findChain() {
        int count = clickedAttributes.size();
        LinkedList<AttributeEntity> found = null;
        for (LinkedList<AttributeEntity> chain : attributeChains) {
            if (chain.size() == count && chain.containsAll(clickedAttributes)) {
                found = chain;
            }
        }
        return found;
    }

    private void increase() {
        String value = amountEt.getText().toString();
        // An empty field counts as no amount and becomes 1; non-numeric text makes Integer.valueOf
        // throw.
        if (TextUtils.isEmpty(value)) {
            amountEt.setText("1");
        } else {
            int amount = Integer.valueOf(value);
            amountEt.setText("" + (amount + 1));
        }
    }

    /**
     * Keeps the amount at a floor of 1: empty gives 1, "5" gives 4, and "1" or "0" is lifted to 2
     * first so the result is 1.
     */
    private void decrease() {
        String value = amountEt.getText().toString();
        if (TextUtils.isEmpty(value)) {
            amountEt.setText("1");
        } else {
            int amount = Integer.valueOf(value);
            if (amount <= 1) {
                amount = 2;
            }
            amountEt.setText("" + (amount - 1));
        }
    }

    /**
     * Separate listener for "other" tags, dispatching on the shared attr_tv id.
     */
    class OtherClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.attr_tv:
                    doClickOtherAttribute((TextView) v);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps at most one selected view per type name. A selected view of the same type, other than
     * v, is reset and replaced by v in selectedOther. With none found, v becomes the first
     * selection of its type, unless it is selected already.
     */
    private void doClickOtherAttribute(TextView v) {
        AttributeEntity attr = (AttributeEntity) v.getTag();
        TextView found = null;
        for (TextView tv : selectedOther) {
            AttributeEntity selectedAttr = (AttributeEntity) tv.getTag();
            // The tv != v check means tapping the current selection again changes nothing, so a
            // type can't be left with no choice once one is made.
            if ((selectedAttr.getTypeName().equals(attr.getTypeName())) && (tv != v)) {
                found = tv;
                v.setBackgroundResource(R.drawable.shape_attr_selected);
                v.setTextColor(getResources().getColor(R.color.system_white));
                attr.setClicked(true);

                tv.setBackgroundResource(R.drawable.shape_attr_normal);
                tv.setTextColor(getResources().getColor(R.color.system_black));
                selectedAttr.setClicked(false);
            }
        }
        // Swapping in the list rather than adding keeps selectedOther at one view per type name.
        if (found != null) {
            selectedOther.remove(found);
            selectedOther.add(v);
        } else if (!selectedOther.contains(v)) {
            selectedOther.add(v);
            v.setBackgroundResource(R.drawable.shape_attr_selected);
            v.setTextColor(getResources().getColor(R.color.system_white));
            attr.setClicked(true);
        }
    }

    /**
     * The callback is created once and reused; a request still in progress blocks a second one, so
     * repeated calls don't stack requests.
     */
    private void requestPage() {
        if (getAttrsCallback == null) {
            getAttrsCallback = new GetAttrsCallback();
        }
        if (!getAttrsCallback.isProcessing()) {
            NetRequest.getGoodsAttributes(goodsId, getAttrsCallback);
        }
    }
}
