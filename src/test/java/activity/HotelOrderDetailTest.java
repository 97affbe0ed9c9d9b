/*
 * Exercises the hotel order detail page against the fake server's hotelOrders table. The tests
 * check how each seeded order is shown, which bottom buttons its state offers and what each button
 * writes back. Most cases skip the list and open the page directly, handing the parsed order over
 * through the application's bridge data; one test walks the real path from the main page. Each
 * action is checked by its toast, by whether the page finishes and by the order's new status on
 * the server.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import base.BaseApplication;
import entity.HotelOrderEntity;
import support.AppTestCase;

public class HotelOrderDetailTest extends AppTestCase {

    /** Opens the detail page of the seed's order, as a row tap does. */
    private HotelOrderDetailPage detail(String tradeNo) throws Exception {
        // The bridge data is set before the activity is built, so the page created by setup() sees
        // this order.
        BaseApplication.getApp().setBridgeData(new HotelOrderEntity().parse(server.find("hotelOrders", "tradeNo", tradeNo)));
        return Robolectric.buildActivity(HotelOrderDetailPage.class).setup().get();
    }

    private String status(String tradeNo) throws Exception {
        // Reads the status fresh from the server table, so it reflects the page's requests.
        return server.find("hotelOrders", "tradeNo", tradeNo).getString("status");
    }

    @Test
    public void tappingARowShowsTheOrderAndConfirmsIt() throws Exception {
        MainPage main = login();
        ((RecyclerView) main.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(0).performClick();
        HotelOrderManagementPage list = next(main, HotelOrderManagementPage.class);
        RecyclerView orders = list.fragments.get(0).getView().findViewById(R.id.list);
        // Rows exist only after the first tab's request has returned and layout has run.
        waitFor("orders", () -> orders.getLayoutManager().findViewByPosition(0) != null);
        orders.getLayoutManager().findViewByPosition(0).performClick();
        HotelOrderDetailPage page = next(list, HotelOrderDetailPage.class);

        assertEquals("H2024050001", text(page, R.id.hotel_order_detail_order_no));
        assertEquals("待确认", text(page, R.id.hotel_order_detail_order_state));
        assertEquals("￥596", text(page, R.id.hotel_order_detail_total_price));
        assertEquals("2024-05-01 (星期三)", text(page, R.id.hotel_order_detail_check_in_time));
        assertEquals("2024-05-02 (星期四)", text(page, R.id.hotel_order_detail_leave_time));
        // Each room type line ends in a newline, the last one included.
        assertEquals("大床房 含早套餐\n双床房 无早套餐\n", text(page, R.id.hotel_order_detail_room_type));
        assertEquals("房间号：", text(page, R.id.hotel_order_detail_room_no_prefix));
        assertEquals("8201,8202", text(page, R.id.hotel_order_detail_room_no));
        assertEquals("张三,李四", text(page, R.id.hotel_order_detail_check_in_person));
        // The latest arrival time is a millisecond timestamp formatted in the default time zone,
        // so the expected text is computed the same way rather than written out.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(1714543200000L)), text(page, R.id.hotel_order_detail_latest_arrival_time));
        assertEquals("2024-04-20", text(page, R.id.hotel_order_detail_subscribe_time));
        assertEquals("在线支付", text(page, R.id.hotel_order_detail_pay_method));
        assertEquals("13900000001,13900000002", text(page, R.id.hotel_order_detail_hotel_phone));
        assertEquals("取消订单", text(page, R.id.hotel_order_detail_button_2_white));

        // On an order waiting for confirmation, the orange button confirms it. The page then
        // closes and the server stores status 0.
        click(page, R.id.hotel_order_detail_button_3_orange);
        waitForToast("订单已确认");
        assertTrue(page.isFinishing());
        assertEquals("0", status("H2024050001"));
    }

    @Test
    public void eachStateOffersItsActions() throws Exception {
        login();
        // Waiting for payment: no actions. Paid at the hotel: the number of rooms instead of the rooms.
        HotelOrderDetailPage page = detail("H2024050003");
        // An order waiting for payment hides the whole bottom bar.
        assertEquals(View.GONE, page.findViewById(R.id.hotel_order_detail_bottom_action_bar).getVisibility());
        page = detail("H2024050004");
        assertEquals("房间数：", text(page, R.id.hotel_order_detail_room_no_prefix));
        assertEquals("2", text(page, R.id.hotel_order_detail_room_no));
        assertEquals("到店支付", text(page, R.id.hotel_order_detail_pay_method));
        // The white button cancels, and the stored status becomes 4. H2024050002 below gives the
        // same status 4 and also closes its page.
        click(page, R.id.hotel_order_detail_button_2_white);
        waitForToast("订单已取消");
        assertEquals("4", status("H2024050004"));

        page = detail("H2024050002");
        click(page, R.id.hotel_order_detail_button_2_white);
        waitForToast("订单已取消");
        assertTrue(page.isFinishing());
        assertEquals("4", status("H2024050002"));

        // Checked in, with no phone left: leaving is asked first, and "no" sends nothing.
        page = detail("H2024050006");
        // With no guest phone stored, tapping the phone row only shows a toast.
        click(page, R.id.hotel_order_detail_hotel_phone_container);
        waitForToast("用户没留联系电话");
        assertEquals("确认离店", text(page, R.id.hotel_order_detail_button_3_orange));
        click(page, R.id.hotel_order_detail_button_3_orange);
        // The dialog from the first press is kept. Its no button leaves status 2, and its yes,
        // pressed after the second click, stores 3 and closes the page.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认该客人已经离店吗？", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.dialog_no).performClick();
        assertEquals("2", status("H2024050006"));
        click(page, R.id.hotel_order_detail_button_3_orange);
        ask.findViewById(R.id.dialog_yes).performClick();
        waitForToast("已确认离店");
        assertTrue(page.isFinishing());
        assertEquals("3", status("H2024050006"));

        // Left without a comment yet (state 6) and cancelled: both can be deleted.
        page = detail("H2024050006");
        assertEquals("已离店", text(page, R.id.hotel_order_detail_order_state));
        click(page, R.id.hotel_order_detail_button_3_orange);
        waitForToast("订单已删除");
        page = detail("H2024050009");
        assertEquals("已取消", text(page, R.id.hotel_order_detail_order_state));
        click(page, R.id.hotel_order_detail_button_3_orange);
        waitForToast("订单已删除");
        // The seed holds 15 orders, and the two deletes leave 13, so each delete removes its row.
        assertEquals(13, server.table("hotelOrders").length());
    }

    @Test
    public void checkInFromTheDetailPageConfirmsAndClosesBoth() throws Exception {
        login();
        HotelOrderDetailPage page = detail("H2024050005");
        // The white button is invisible for an order awaiting check-in. The orange one starts the
        // check-in page for result.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.hotel_order_detail_button_2_white).getVisibility());
        click(page, R.id.hotel_order_detail_button_3_orange);
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        // Robolectric records the started activity but does not run it, so the test builds the
        // check-in page from the captured intent.
        HotelConfirmCheckInPage checkIn = Robolectric.buildActivity(HotelConfirmCheckInPage.class, intent).setup().get();
        RecyclerView guests = checkIn.findViewById(R.id.list);
        waitFor("guest", () -> guests.getLayoutManager().findViewByPosition(0) != null);
        assertEquals(1, guests.getAdapter().getItemCount());
        assertEquals("吴九", ((TextView) guests.getLayoutManager().findViewByPosition(0).findViewById(R.id.check_in_person_name)).getText().toString());
        click(checkIn, R.id.confirm_button);
        waitForToast("已确认入住");
        // The check-in page sets RESULT_OK. Feeding that result back to the detail page makes it
        // finish, and the order is stored with status 2.
        assertEquals(Activity.RESULT_OK, shadowOf(checkIn).getResultCode());
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
        assertEquals("2", status("H2024050005"));
        // A second confirmation of the same order is refused.
        BaseApplication.getApp().setBridgeData(new HotelOrderEntity().parse(server.find("hotelOrders", "tradeNo", "H2024050005")));
        // This time the page is built without an intent and gets the order only through the bridge
        // data set above. After the refusal it has set no result intent.
        checkIn = Robolectric.buildActivity(HotelConfirmCheckInPage.class).setup().get();
        click(checkIn, R.id.confirm_button);
        waitForToast("订单不是待入住状态");
        assertNull(shadowOf(checkIn).getResultIntent());
    }
}
