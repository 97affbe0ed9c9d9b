/*
 * Robolectric tests for the after-sale screens, run against the data of the test server. They
 * cover the refund and return tabs with their row states and action buttons, deleting a closed
 * request, handling a pending one, confirming receipt of returned goods, the detail page, and a
 * tab that survives recreation. A third test calls the NetRequest after-sale requests directly and
 * checks the server's refusal messages and the state that ends up stored.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fragment.AfterServiceFragment;
import netrequest.NetRequest;

public class AfterSaleTest extends GoodsScreens {

    @Test
    public void requestsAreListedByKindDeletedWhenClosedAndReturnsAreReceived() {
        AfterServiceManagePage page = openTile(login(), 9, R.string.main_page_after_service, AfterServiceManagePage.class);
        RecyclerView refunds = list((AfterServiceFragment) tab(page, 0));
        waitForRows(refunds, 3);
        View pending = row(refunds, 0);
        assertEquals("待处理", text(pending, R.id.item_after_service_state));
        assertEquals("手工陶瓷杯", text(pending, R.id.item_goods_name));
        assertEquals("运费：￥8.00", text(pending, R.id.item_goods_delivery_price));
        assertEquals("立即处理", text(pending, R.id.after_service_4th_button));
        assertEquals("已受理", text(row(refunds, 1), R.id.item_after_service_state));
        // Tapping the fourth button on an accepted row deletes it, which leaves two rows with the
        // refused request moved up to position 1.
        tap(row(refunds, 1), R.id.after_service_4th_button);
        waitForToast("删除成功");
        waitForRows(refunds, 2);
        assertEquals("已拒绝", text(row(refunds, 1), R.id.item_after_service_state));

        // On the pending row the same button opens the handling page, where agree and disagree are
        // mutually exclusive selections.
        tap(row(refunds, 0), R.id.after_service_4th_button);
        HandlePage handle = next(page, HandlePage.class);
        assertEquals("立即处理", text(handle.getWindow().getDecorView(), R.id.title_text));
        click(handle, R.id.agree);
        assertTrue(handle.findViewById(R.id.agree).isSelected());
        assertFalse(handle.findViewById(R.id.disagree).isSelected());
        click(handle, R.id.disagree);
        assertFalse(handle.findViewById(R.id.agree).isSelected());
        assertTrue(handle.findViewById(R.id.disagree).isSelected());

        AfterServiceFragment returnsTab = tab(page, 1);
        RecyclerView returns = list(returnsTab);
        waitForRows(returns, 5);
        // Row 2 of the returns tab is waiting for the seller to receive the goods. Confirming
        // receipt changes its state and turns its fourth button into a delete action.
        View sent = row(returns, 2);
        assertEquals("待卖家收货", text(sent, R.id.item_after_service_state));
        assertEquals("查看物流", text(sent, R.id.after_service_3rd_button));
        tap(sent, R.id.after_service_4th_button);
        waitForToast("确认收货成功");
        // Polled, because the row text changes only after the confirmation reply has been handled.
        waitFor("received", () -> "已受理".equals(rowText(returns, 2, R.id.item_after_service_state)));
        assertEquals("删除申请", text(row(returns, 2), R.id.after_service_4th_button));

        row(returns, 0).performClick();
        AfterServiceDetailPage detail = next(page, AfterServiceDetailPage.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("处理中", text(screen, R.id.goods_order_state));
        assertEquals("申请退货", text(screen, R.id.after_service_detail_apply_type));
        assertEquals("订单编号：GO2026000104", text(screen, R.id.after_service_detail_order_number));
        assertEquals("申请原因：商品破损", text(screen, R.id.after_service_detail_apply_reason));
        assertEquals("退款金额：￥199.00", text(screen, R.id.after_service_detail_refund_amount));
        assertEquals("精品茶具套装", text(screen, R.id.item_goods_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_proof_02).getVisibility());
        // INVISIBLE rather than GONE, so the third proof slot keeps its space.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_proof_03).getVisibility());

        // Only checks that the third tab fills with seven rows; their content is not inspected
        // here.
        waitForRows(list((AfterServiceFragment) tab(page, 2)), 7);
    }

    @Test
    public void aRecreatedPageKeepsTheKindOfEachTab() {
        login();
        // A directly built controller gives access to recreate(). The check afterwards is that tab
        // 1 still shows return rows, with their return-specific state.
        ActivityController<AfterServiceManagePage> controller = Robolectric.buildActivity(AfterServiceManagePage.class).setup();
        waitForRows(list((AfterServiceFragment) tab(controller.get(), 1)), 5);
        settle();
        controller.recreate();
        RecyclerView returns = list((AfterServiceFragment) tab(controller.get(), 1));
        waitForRows(returns, 5);
        assertEquals("待卖家收货", text(row(returns, 2), R.id.item_after_service_state));
    }

    @Test
    public void onlyClosedRequestsAreDeletedAndOnlySentGoodsReceived() throws Exception {
        // Request 1 is still open, so it can be neither deleted nor received. Request 16 does not
        // exist, and kind 3 is not an accepted after-sale type.
        assertEquals("售后申请未结束，不能删除", request(cb -> NetRequest.deleteAfterSale("101", "1", cb)).getMsg());
        assertEquals("当前状态不能确认收货", request(cb -> NetRequest.confirmAfterSaleReceipt("101", "1", cb)).getMsg());
        assertEquals("售后申请不存在", request(cb -> NetRequest.deleteAfterSale("101", "16", cb)).getMsg());
        assertEquals("售后类型错误", request(cb -> NetRequest.getAfterSales("101", "3", "1", cb)).getMsg());
        // An exchange whose goods came back waits for the seller to ship the new one.
        assertEquals("确认收货成功", request(cb -> NetRequest.confirmAfterSaleReceipt("101", "11", cb)).getMsg());
        // The stored state of the exchange after receipt is 11.
        assertEquals(11, server.find("afterSales", "id", "11").optInt("state"));
    }
}
