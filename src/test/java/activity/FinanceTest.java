/*
 * Tests the finance screens opened from tile 3 of the main page: the sums, the income list and its
 * date range, and the settlement records. A date is set with three helpers called in order.
 * openPicker clicks a field and returns the dialog it shows, scroll drags one wheel of that
 * dialog, and sure confirms it. The second test edits the fake server's tables directly, then
 * reloads the page by a pull-up.
 */
package activity;

import static activity.SystemInfoPageTest.drag;
import static activity.SystemInfoPageTest.row;
import static activity.SystemInfoPageTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import support.AppTestCase;
import view.SwipyRefreshLayout;
import widget.WheelView;

public class FinanceTest extends AppTestCase {

    /**
     * Logs in, taps the tile and returns the page that tap started.
     */
    private FinanceManagePage finance() {
        MainPage main = login();
        assertTrue(tile(main, 3).performClick());
        return next(main, FinanceManagePage.class);
    }

    /** Drags the wheel by that many rows (a wheel shows five) and lets it settle. */
    private static void scroll(Dialog picker, int wheelId, int rows) {
        WheelView wheel = picker.findViewById(wheelId);
        // With a 500 px wheel a row is 100 px, so rows = 10 drags from 250 to -750. A negative
        // count drags downward instead.
        float rowHeight = wheel.getHeight() / 5f;
        drag(wheel, wheel.getHeight() / 2f, wheel.getHeight() / 2f - rows * rowHeight);
        // Lets the wheel's fling and snap finish before the next wheel is moved or the picker
        // confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Dialog openPicker(Activity page, int fieldId) {
        click(page, fieldId);
        // Gives the dialog time to be shown, since getLatestDialog only sees dialogs already
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ShadowDialog.getLatestDialog();
    }

    private static void sure(Dialog picker) {
        // performClick returns true only if a click listener ran, so a picker without a working
        // button fails here.
        assertTrue(picker.findViewById(R.id.picker_sure).performClick());
    }

    @Test
    public void financeShowsTheSumsAndTheIncomesOfTheRangePickedWithTheDatePicker() {
        FinanceManagePage finance = finance();
        // The sums arrive through a network reply, so the test polls rather than reading them at
        // once.
        waitFor("the sums", () -> text(finance, R.id.total_income).equals("￥2329.20"));
        assertEquals("￥1071.00", text(finance, R.id.wait_for_settlement));

        click(finance, R.id.income_detail);
        IncomeDetailPage page = next(finance, IncomeDetailPage.class);
        RecyclerView list = page.findViewById(R.id.list);
        waitFor("all 7 incomes", () -> list.getAdapter().getItemCount() == 7);
        assertEquals("￥2329.20", text(page, R.id.total_income));
        assertEquals("2025-04-02 11:11", row(list, 0, R.id.time));
        assertEquals("交易：￥240.00", row(list, 0, R.id.deal));
        assertEquals("扣除：￥24.00", row(list, 0, R.id.info_fee));

        Dialog picker = openPicker(page, R.id.start_time);
        scroll(picker, R.id.picker_picker_1, 10);
        scroll(picker, R.id.picker_picker_2, 1);
        sure(picker);
        assertEquals("2025-02-01", text(page, R.id.start_time));
        // January 31st, then April: the day falls back to the 30th.
        picker = openPicker(page, R.id.end_time);
        // picker_2 moves the month and picker_3 the day, as the clamp from January 31st to April
        // 30th shows.
        scroll(picker, R.id.picker_picker_2, -1);
        scroll(picker, R.id.picker_picker_3, 30);
        scroll(picker, R.id.picker_picker_2, 3);
        sure(picker);
        assertEquals("2025-04-30", text(page, R.id.end_time));

        click(page, R.id.search_button);
        waitFor("the 5 incomes from February to April", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("￥1717.20", text(page, R.id.total_income));
        assertEquals("￥1071.00", text(page, R.id.info_fee));
        assertEquals("扣除：￥52.00", row(list, 4, R.id.info_fee));

        // A start after the end is refused.
        sure(openPicker(page, R.id.start_time));
        picker = openPicker(page, R.id.end_time);
        // Two rows back from April gives February, and day 30 is clamped to 28 since 2025 is not a
        // leap year.
        scroll(picker, R.id.picker_picker_2, -2);
        sure(picker);
        assertEquals("2025-02-28", text(page, R.id.end_time));
        click(page, R.id.search_button);
        waitForToast("开始时间不能晚于结束时间");
        // The refused search leaves the earlier five rows in place; no reload happened.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void settlementRecordsSumTheSettledIncomesAndAPullUpReloadsThem() throws Exception {
        FinanceManagePage finance = finance();
        click(finance, R.id.settle_record);
        SettlementRecordPage page = next(finance, SettlementRecordPage.class);
        RecyclerView list = page.findViewById(R.id.list);
        waitFor("the 2 settlements", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("2025-02-28", row(list, 0, R.id.time));
        assertEquals("￥646.20", row(list, 0, R.id.price));
        assertEquals("￥612.00", row(list, 1, R.id.price));

        // March's first two incomes are settled on the server.
        server.table("financeSettlements").put(new JSONObject().put("id", "4").put("merchantId", "101")
                .put("statisticsTime", "1743422400000"));
        JSONArray incomes = server.table("financeIncomes");
        // Zero-based indexes, so these are the fifth and sixth incomes.
        incomes.getJSONObject(4).put("settlementId", "4");
        incomes.getJSONObject(5).put("settlementId", "4");

        SwipyRefreshLayout refresh = page.findViewById(R.id.swipy);
        // Dragging from 20 px above the bottom to 20 px from the top is a pull-up, which starts
        // the layout's bottom refresh.
        drag(refresh, refresh.getHeight() - 20, 20);
        waitFor("the 3 settlements", () -> list.getAdapter().getItemCount() == 3);
        // The newly added settlement comes first, ahead of the February one that used to lead.
        assertEquals("2025-03-31", row(list, 0, R.id.time));
        assertEquals("￥855.00", row(list, 0, R.id.price));
    }
}
