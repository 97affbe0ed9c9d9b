/*
 * Tests the hotel order list page: seven tabs, each a fragment with a refreshable list of the
 * merchant's orders in one state, ten to a page. Helpers select tabs, pull lists down or up with
 * synthetic touches, and wait until the adapter count and layout have settled. The tests then act
 * on first rows and reload tabs to see orders move between states. Counts inside one test follow
 * from its earlier steps, so reordering steps changes the expected numbers.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fragment.HotelOrderFragment;
import support.AppTestCase;

public class HotelOrderManagementTest extends AppTestCase {

    /**
     * Logs in and opens the list through tile 0 of the main page.
     */
    private HotelOrderManagementPage open() {
        MainPage main = login();
        RecyclerView tiles = main.findViewById(R.id.recycler);
        tiles.getLayoutManager().findViewByPosition(0).performClick();
        return next(main, HotelOrderManagementPage.class);
    }

    /** Selects the tab and waits until its list holds that many orders. */
    private RecyclerView tab(HotelOrderManagementPage page, int position, int orders) {
        ((TabLayout) page.findViewById(R.id.generic_tab_tab)).getTabAt(position).select();
        // page.fragments is indexed by tab position, so the selected tab's fragment is fetched at
        // the same index.
        return waitForRows(page.fragments.get(position), orders);
    }

    /**
     * Polls until the fragment has a view and its list's adapter holds exactly that count. No
     * layout may be pending, and unless the count is 0, rows must be attached. The list is kept in
     * a one-slot array because the lambda cannot assign a local.
     */
    private RecyclerView waitForRows(HotelOrderFragment fragment, int orders) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(orders + " orders", () -> fragment.getView() != null
                && (list[0] = fragment.getView().findViewById(R.id.list)).getAdapter().getItemCount() == orders
                && !list[0].isLayoutRequested() && (orders == 0 || list[0].getChildCount() > 0));
        return list[0];
    }

    private static View firstRow(RecyclerView list) {
        // Null while row 0 is not laid out.
        return list.getLayoutManager().findViewByPosition(0);
    }

    @Test
    public void sevenStateTabsListTheMerchantsOrdersTenToAPage() {
        HotelOrderManagementPage page = open();
        TabLayout tabs = page.findViewById(R.id.generic_tab_tab);
        assertEquals(7, tabs.getTabCount());
        assertEquals("已取消", tabs.getTabAt(6).getText().toString());

        // 14 orders of this merchant (the seed's 15th is another merchant's): pulling up loads the rest.
        HotelOrderFragment all = page.fragments.get(0);
        // The first page shows 10 of the 14 orders. Pulling up at the bottom loads the other 4,
        // and pulling down reloads from page one, back to 10.
        waitForRows(all, 10);
        pull(all, false);
        waitForRows(all, 14);
        pull(all, true);
        waitForRows(all, 10);

        String[] labels = {null, "待确认", "待付款", "待入住", "已入住", "已离店", "已取消"};
        // Counts per state tab: 4+1+3+2+2+2 = 14, matching the all tab. Index 0 is never read,
        // because the loop starts at 1.
        int[] counts = {0, 4, 1, 3, 2, 2, 2};
        for (int i = 1; i < 7; i++) {
            View row = firstRow(tab(page, i, counts[i]));
            assertEquals(labels[i], text(row, R.id.hotel_order_item_state_label));
        }
        // Row 0 of the to-check-in tab is an order paid offline. Its price text spans two lines,
        // and its room number view is hidden.
        View offline = firstRow(tab(page, 3, 3));
        assertEquals("线下支付￥1088元\n(返￥0)", text(offline, R.id.hotel_order_item_price));
        assertEquals("豪华套房,大床房含早套餐,含早套餐", text(offline, R.id.hotel_order_item_room_type));
        assertEquals("入住：05月04日　离店：05月05日", text(offline, R.id.hotel_order_item_in_out_date));
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.hotel_order_item_room_no).getVisibility());
        assertEquals("房间已满", text(offline, R.id.hotel_order_item_left_button));
    }

    /** Selects the tab, pulls it down and waits until it holds that many orders. */
    private RecyclerView reload(HotelOrderManagementPage page, int position, int orders) {
        ((TabLayout) page.findViewById(R.id.generic_tab_tab)).getTabAt(position).select();
        HotelOrderFragment fragment = page.fragments.get(position);
        // The pull needs the fragment's view, which exists only once the selected tab's fragment
        // is created.
        waitFor("tab " + position, () -> fragment.getView() != null);
        pull(fragment, true);
        return waitForRows(fragment, orders);
    }

    /** Pulls the list down at its top (or up at its bottom) and waits until the reply is shown. */
    private void pull(HotelOrderFragment fragment, boolean down) {
        ViewGroup swipy = fragment.getView().findViewById(R.id.swipy);
        RecyclerView list = swipy.findViewById(R.id.list);
        View spinner = swipy.getChildAt(swipy.getChildCount() - 1);
        // Scrolls to the edge the pull starts from. The gesture is sent only when the list can no
        // longer scroll that way.
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        waitFor("list at its end", () -> !list.canScrollVertically(down ? -1 : 1));
        // A downward pull goes from y 0 to 600 and an upward one from 600 to 0. The first move
        // covers a tenth, 60 pixels, and the second reaches the end.
        float from = down ? 0 : 600, to = down ? 600 : 0;
        long t = SystemClock.uptimeMillis();
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) / 10, 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
        // The spinner must show right after release. The wait until it is hidden marks the reply
        // as shown.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor("reply shown", () -> spinner.getVisibility() == View.GONE);
    }

    private void act(RecyclerView list, int button, String message) {
        firstRow(list).findViewById(button).performClick();
        waitForToast(message);
    }

    @Test
    public void rowActionsChangeTheOrderAndTheTabsShowItOnReload() throws Exception {
        HotelOrderManagementPage page = open();
        // A stale row: the order was cancelled meanwhile, so confirming it is refused and the row stays.
        RecyclerView toConfirm = reload(page, 1, 4);
        // Changing the status on the server after the rows were loaded makes row 0 stale. The
        // server refuses the confirm and the tab keeps its 4 rows.
        server.find("hotelOrders", "tradeNo", "H2024050001").put("status", "4");
        act(toConfirm, R.id.hotel_order_item_right_button, "订单不是待确认状态");
        assertEquals(4, toConfirm.getAdapter().getItemCount());

        // Confirming: an order paid at the hotel waits for check-in, one paid online for payment.
        toConfirm = reload(page, 1, 3);
        // Confirming the first row leaves 2. Cancelling the next one by its left button leaves 1,
        // and the last confirm empties the tab. The 待付款 tab grows from 1 to 2, and the to-check-in
        // tab from 3 to 4 below, one order each.
        act(toConfirm, R.id.hotel_order_item_right_button, "订单已确认");
        toConfirm = waitForRows(page.fragments.get(1), 2);
        assertEquals("取消订单", text(firstRow(toConfirm), R.id.hotel_order_item_left_button));
        act(toConfirm, R.id.hotel_order_item_left_button, "订单已取消");
        toConfirm = waitForRows(page.fragments.get(1), 1);
        act(toConfirm, R.id.hotel_order_item_right_button, "订单已确认");
        waitForRows(page.fragments.get(1), 0);
        reload(page, 2, 2);

        // Refusing a pay-at-hotel order for want of rooms cancels it.
        RecyclerView toCheckIn = reload(page, 3, 4);
        // The left button on the first row cancels that order, so 3 remain.
        act(toCheckIn, R.id.hotel_order_item_left_button, "订单已取消");
        waitForRows(page.fragments.get(3), 3);

        // Marking a guest as left moves the order to 已离店, where it can be deleted.
        RecyclerView checkedIn = reload(page, 4, 2);
        // Tab 4 had 2 orders. Marking one as left brings tab 5 to 2 + 1 = 3, and deleting one
        // there leaves 2.
        assertEquals("确认离店", text(firstRow(checkedIn), R.id.hotel_order_item_right_button));
        act(checkedIn, R.id.hotel_order_item_right_button, "已确认离店");
        waitForRows(page.fragments.get(4), 1);
        RecyclerView left = reload(page, 5, 3);
        assertEquals("删除订单", text(firstRow(left), R.id.hotel_order_item_right_button));
        act(left, R.id.hotel_order_item_right_button, "订单已删除");
        waitForRows(page.fragments.get(5), 2);
        // Cancelled tab: 2 in the seed, plus the stale order and the two cancels in this test,
        // gives 5.
        reload(page, 6, 5);
        // The all tab lost only the deleted order, so 14 - 1 = 13: ten on the first page and the
        // rest after pulling up.
        reload(page, 0, 10);
        pull(page.fragments.get(0), false);
        waitForRows(page.fragments.get(0), 13);
    }

    @Test
    public void checkInFromARowListsTheGuestsAndReloadsTheTab() {
        HotelOrderManagementPage page = open();
        RecyclerView toCheckIn = tab(page, 3, 3);
        assertEquals("确认入住", text(firstRow(toCheckIn), R.id.hotel_order_item_right_button));
        // The first row's right button starts the check-in page for result.
        firstRow(toCheckIn).findViewById(R.id.hotel_order_item_right_button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        // Built from the captured intent, so the check-in page gets whatever the row put in it.
        HotelConfirmCheckInPage checkIn = Robolectric.buildActivity(HotelConfirmCheckInPage.class, intent).setup().get();
        RecyclerView guests = checkIn.findViewById(R.id.list);
        // Row 1 holds the second guest, whose name, id number and room number are checked.
        waitFor("guests", () -> guests.getLayoutManager().findViewByPosition(1) != null);
        View second = guests.getLayoutManager().findViewByPosition(1);
        assertEquals("周八", text(second, R.id.check_in_person_name));
        assertEquals("110101198606066789", text(second, R.id.check_in_person_id));
        assertEquals("8602", text(second, R.id.check_in_person_room_no));

        click(checkIn, R.id.confirm_button);
        waitForToast("已确认入住");
        waitFor("check-in page closed", checkIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(checkIn).getResultCode());
        // Passing RESULT_OK back to the list page reloads the to-check-in tab, which drops from 3
        // to 2.
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, null);
        waitForRows(page.fragments.get(3), 2);
    }

    @Test
    public void aRecreatedPageKeepsEachTabsOrdersAndACheckInReloadsTheTabOnScreen() {
        login();
        // Built directly rather than through the main page. After tab 3 is shown and the looper
        // settled, recreate() destroys and rebuilds the activity, and the rebuilt page must still
        // list the tab's 3 orders.
        ActivityController<HotelOrderManagementPage> controller = Robolectric.buildActivity(HotelOrderManagementPage.class).setup();
        tab(controller.get(), 3, 3);
        settle();
        HotelOrderManagementPage page = controller.recreate().get();
        RecyclerView toCheckIn = tab(page, 3, 3);
        assertEquals("待入住", text(firstRow(toCheckIn), R.id.hotel_order_item_state_label));
        firstRow(toCheckIn).findViewById(R.id.hotel_order_item_right_button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        HotelConfirmCheckInPage checkIn = Robolectric.buildActivity(HotelConfirmCheckInPage.class, intent).setup().get();
        waitFor("guests", () -> ((RecyclerView) checkIn.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        click(checkIn, R.id.confirm_button);
        waitForToast("已确认入住");
        // The result goes to the recreated page, whose tab must reload to 2 on screen.
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, null);
        waitForRows(page.fragments.get(3), 2);
    }
}
