/*
 * Tests the goods order screen (tile 12) and its seven state tabs. It covers the rows and their
 * action buttons, paging, reloading after a deletion made on the server, the order detail page,
 * shipping through ExpressPage, and direct NetRequest refusals. The shipping test reads the fake
 * server's orders to check that a refused submit changes nothing and an accepted one stores the
 * courier and number. Each list waits on its row count, since replies are asynchronous.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sinata.smarttravelprovider.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fragment.GoodsOrderFragment;
import netrequest.NetRequest;
import view.SwipyRefreshLayoutDirection;
import widget.WheelView;

public class GoodsOrderTest extends GoodsScreens {

    @Test
    public void ordersAreListedByStateOpenTheirDetailAndFinishedOnesAreDeleted() {
        GoodsOrderManagePage page = openTile(login(), 12, R.string.main_page_goods_order, GoodsOrderManagePage.class);
        assertEquals(7, ((TabLayout) page.findViewById(R.id.generic_tab_tab)).getTabCount());
        GoodsOrderFragment all = tab(page, 0);
        RecyclerView orders = list(all);
        waitForRows(orders, 10);
        View first = row(orders, 0);
        assertEquals("待付款", text(first, R.id.goods_order_item_state));
        // An order awaiting payment hides its first action button.
        assertEquals(View.GONE, first.findViewById(R.id.goods_order_item_01).getVisibility());
        assertEquals("手工陶瓷杯", text(first, R.id.item_goods_name));
        assertEquals("x2", text(first, R.id.item_goods_number));
        all.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForRows(orders, 12);
        // Paging must not fall back to the network-error toast.
        assertNotEquals(page.getString(R.string.alert_internet), ShadowToast.getTextOfLatestToast());

        // An order deleted elsewhere leaves the list when it is pulled down.
        assertEquals("删除成功", request(cb -> NetRequest.deleteGoodsOrder("101", "5", cb)).getMsg());
        pullDown(all.getView().findViewById(R.id.swipy));
        waitForRows(orders, 10);
        // With order 5 gone, the rows after it move up; row 4 now shows the bamboo tray order.
        assertEquals("竹制茶盘", text(row(orders, 4), R.id.item_goods_name));

        // Row 1 is an order awaiting shipment, as its detail's state shows.
        row(orders, 1).performClick();
        GoodsOrderDetailPage detail = next(page, GoodsOrderDetailPage.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("待发货", text(screen, R.id.goods_order_state));
        assertEquals("陈静", text(screen, R.id.address_name));
        assertEquals("杭州市西湖区文三路8号", text(screen, R.id.address_address));
        assertEquals("竹制茶盘", text(screen, R.id.item_goods_name));
        assertEquals("￥69.00 x3", text(screen, R.id.item_goods_price));
        assertEquals("买家留言：无", text(screen, R.id.goods_order_detail_msg));
        assertEquals("支付方式：在线支付", text(screen, R.id.order_detail_payment_method_prefix));
        assertEquals("发票信息：不开发票", text(screen, R.id.order_detail_invoice_info));
        assertEquals("订单编号：GO2026000002", text(screen, R.id.goods_order_detail_order_number));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.goods_order_detail_payment_time).getVisibility());
        assertEquals("实付款：￥215.00", text(screen, R.id.real_fee));

        // Tab 4 holds one finished order, so its first button reads 删除订单 and deletes it.
        GoodsOrderFragment toComment = tab(page, 4);
        RecyclerView commenting = list(toComment);
        waitForRows(commenting, 1);
        assertEquals("删除订单", text(row(commenting, 0), R.id.goods_order_item_01));
        tap(row(commenting, 0), R.id.goods_order_item_01);
        waitForToast("删除成功");
        waitForRows(commenting, 0);
    }

    @Test
    public void theShippingFormSendsTheCourierAndNumberAndTheOrderMovesToReceiving() throws Exception {
        GoodsOrderManagePage page = openTile(login(), 12, R.string.main_page_goods_order, GoodsOrderManagePage.class);
        // The shipping tab's first order is order 2, which the later lookups on the server read.
        RecyclerView shipping = list(tab(page, 2));
        waitForRows(shipping, 3);
        View order = row(shipping, 0);
        assertEquals("缺货退款", text(order, R.id.goods_order_item_02));
        assertEquals("立即发货", text(order, R.id.goods_order_item_01));
        tap(order, R.id.goods_order_item_01);
        ExpressPage express = next(page, ExpressPage.class);
        click(express, R.id.express);
        Dialog couriers = ShadowDialog.getLatestDialog();
        ((WheelView) couriers.findViewById(R.id.price_picker_picker)).setCurrentItem(1);
        couriers.findViewById(R.id.price_picker_sure).performClick();
        assertEquals("申通快递", text(express.getWindow().getDecorView(), R.id.express_content));
        click(express, R.id.submit);
        // A missing number is refused before any request, so the order is still in state 1 on the
        // server.
        waitForToast("请输入快递单号");
        assertEquals(1, server.find("goodsOrders", "id", "2").optInt("state"));
        type(express, R.id.express_no_et, "ST20260101");
        click(express, R.id.submit);
        waitForToast("发货成功");
        // A successful shipment closes the form.
        assertTrue(express.isFinishing());
        JSONObject shipped = server.find("goodsOrders", "id", "2");
        assertEquals("申通快递 ST20260101", shipped.optString("expressName") + " " + shipped.optString("expressNo"));
        // Selecting the tab moves the pager, so the receiving tab's list is made and loaded.
        page.<TabLayout>findViewById(R.id.generic_tab_tab).getTabAt(3).select();
        RecyclerView receiving = list(tab(page, 3));
        // Three orders await receiving, the shipped order 2 first.
        waitForRows(receiving, 3);
        assertEquals("竹制茶盘", text(row(receiving, 0), R.id.item_goods_name));
    }

    @Test
    public void onlyTheMerchantsFinishedOrdersCanBeDeletedAndOnlyPaidOnesShipped() {
        // Order 4 is not awaiting shipment, so shipping it is refused.
        assertEquals("订单不是待发货状态，不能发货",
                request(cb -> NetRequest.deliverGoodsOrder("101", "4", "顺丰快递", "SF1234567890", cb)).getMsg());
        assertEquals("订单未完成，不能删除", request(cb -> NetRequest.deleteGoodsOrder("101", "2", cb)).getMsg());
        // Order 13 gets the same answer as the unknown order 99.
        assertEquals("订单不存在", request(cb -> NetRequest.deleteGoodsOrder("101", "13", cb)).getMsg());
        assertEquals("订单不存在", request(cb -> NetRequest.deleteGoodsOrder("101", "99", cb)).getMsg());
        assertEquals("订单状态错误", request(cb -> NetRequest.getGoodsOrders("101", "6", "1", cb)).getMsg());
        // State 1 returns three orders, the same count the shipping tab showed.
        assertEquals(3, request(cb -> NetRequest.getGoodsOrders("101", "1", "1", cb))
                .getResult().optJSONArray("dataView").length());
    }
}
