/*
 * Tests the goods detail page, opened from a row of the on-sale tab of the goods management screen
 * (tile 8). It also tests the attribute page that detail leads to. There, choosing one value
 * disables the values that cannot combine with it. A full pair sets the price and stock, and an
 * amount stepper stops at 1. openDetail handles the navigation and waiting, and attribute finds a
 * choice by its text.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;

import fragment.GoodsManageListFragment;

public class GoodsDetailTest extends GoodsScreens {

    /** Opens the detail of the on-sale row and waits until the view with the id reads the text. */
    private GoodsDetailPage openDetail(int position, int id, String expected) {
        GoodsManagementPage page = openTile(login(), 8, R.string.main_page_goods_management, GoodsManagementPage.class);
        RecyclerView onSale = list((GoodsManageListFragment) tab(page, 0));
        // Ten rows is the first page of the on-sale list; tapping earlier could hit a row that is
        // not bound yet.
        waitForRows(onSale, 10);
        row(onSale, position).performClick();
        GoodsDetailPage detail = next(page, GoodsDetailPage.class);
        View screen = detail.getWindow().getDecorView();
        // The detail views are filled only after the reply, and the view may not exist before. So
        // both presence and text are polled.
        waitFor("details", () -> detail.findViewById(id) != null && expected.equals(text(screen, id)));
        return detail;
    }

    @Test
    public void aRowOpensTheDetailAndItsAttributePageNarrowsTheChoices() {
        GoodsDetailPage detail = openDetail(0, R.id.goods_detail_name, "精品茶具套装");
        View screen = detail.getWindow().getDecorView();
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.goods_detail_banner)).getAdapter().getCount());
        assertEquals("￥199.00", text(screen, R.id.goods_detail_price));
        assertEquals("￥299.00", text(screen, R.id.goods_detail_old_price));
        assertEquals("快递：￥8.00", text(screen, R.id.goods_detail_deivery_price));
        assertEquals("已售：128件", text(screen, R.id.goods_detail_sales));
        assertEquals("满200减20", text(screen, R.id.goods_detail_activity_title));
        assertEquals("商品评价(2)", text(screen, R.id.goods_detail_comment_prefix));
        assertEquals("张先生", text(screen, R.id.comment_name));
        assertEquals("茶具做工精细，包装完好。", text(screen, R.id.comment_content));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_img_02).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.comment_img_03).getVisibility());
        // The label is padded with full-width spaces. An on-sale goods offers taking it off sale.
        assertEquals("　下架　", text(screen, R.id.right_button));
        WebView web = detail.findViewById(R.id.goods_detail_web);
        // The shadow records the URL handed to the WebView without loading it.
        assertEquals("http://www.hotel-server.example/goods/1.html", shadowOf(web).getLastLoadedUrl());

        click(detail, R.id.choose_attributes_container);
        GoodsAttrSelectionPage attrs = next(detail, GoodsAttrSelectionPage.class);
        ViewGroup groups = attrs.findViewById(R.id.flow_container);
        // Six direct children; attribute skips those that are not ViewGroups and searches the rows
        // of choices inside the others.
        waitFor("attributes", () -> groups.getChildCount() == 6);
        assertEquals("￥199.00", text(groups.getRootView(), R.id.attr_price));
        TextView blue = attribute(groups, "青瓷"), white = attribute(groups, "白瓷");
        TextView four = attribute(groups, "四杯"), six = attribute(groups, "六杯");
        // Choosing 白瓷 disables 六杯 and 青瓷 but keeps 四杯. The price stays at the goods' own price
        // until a full pair is chosen.
        white.performClick();
        assertFalse(six.isEnabled());
        assertFalse(blue.isEnabled());
        assertTrue(four.isEnabled());
        assertEquals("￥199.00", text(groups.getRootView(), R.id.attr_price));
        four.performClick();
        assertEquals("￥189.00", text(groups.getRootView(), R.id.attr_price));
        assertEquals("库存8件", text(groups.getRootView(), R.id.attr_sales));
        // Tapping a chosen value again clears it. With nothing chosen, every value is enabled
        // again.
        white.performClick();
        four.performClick();
        assertTrue(six.isEnabled() && blue.isEnabled() && white.isEnabled());
        blue.performClick();
        six.performClick();
        // The 青瓷 and 六杯 pair has its own price, unlike 白瓷 and 四杯 at 189.
        assertEquals("￥259.00", text(groups.getRootView(), R.id.attr_price));

        click(attrs, R.id.attr_plus);
        click(attrs, R.id.attr_plus);
        assertEquals("3", text(groups.getRootView(), R.id.attr_amount_et));
        // Three minuses from 3 end at 1, so the amount does not go below one.
        click(attrs, R.id.attr_minus);
        click(attrs, R.id.attr_minus);
        click(attrs, R.id.attr_minus);
        assertEquals("1", text(groups.getRootView(), R.id.attr_amount_et));
    }

    @Test
    public void aCommentPostedWithoutPicturesShowsWithNoThumbnails() {
        // The second on-sale goods has one comment posted without pictures. The wait is on the
        // commenter's name, which only appears once that comment is shown.
        GoodsDetailPage detail = openDetail(1, R.id.comment_name, "李女士");
        View screen = detail.getWindow().getDecorView();
        assertEquals("商品评价(1)", text(screen, R.id.goods_detail_comment_prefix));
        assertEquals("杯子很好看。", text(screen, R.id.comment_content));
        assertEquals(View.GONE, detail.findViewById(R.id.comment_img_01).getVisibility());
    }

    /**
     * Searches two levels deep and assumes every child of a choice row is a TextView. A missing
     * name throws AssertionError, so the test fails naming the attribute.
     */
    private static TextView attribute(ViewGroup groups, String name) {
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (groups.getChildAt(i) instanceof ViewGroup) {
                ViewGroup flow = (ViewGroup) groups.getChildAt(i);
                for (int j = 0; j < flow.getChildCount(); j++) {
                    TextView tv = (TextView) flow.getChildAt(j);
                    if (name.equals(tv.getText().toString())) {
                        return tv;
                    }
                }
            }
        }
        throw new AssertionError("no attribute " + name);
    }
}
