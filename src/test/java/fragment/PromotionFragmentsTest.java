/*
 * Exercises the four promotion tabs of PromotionPage, reached through MainPage's tile at position
 * 5. tab() selects a tab by index and returns its fragment. The row pickers are driven through
 * openPicker(), which records the started activity in HotelTestCase, and confirm(), which hands
 * that picker's result back to the page. Dialog pickers are set through pickTwo() on the latest
 * dialog. Saved sales are checked both in the backend replacement's hotelActivities table and by
 * loading them again in a new page.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import activity.PromotionPage;
import activity.RoomTypeSelectPage;
import activity.WeekDayChoosePage;
import support.HotelTestCase;
import utils.Utils;
import view.SwipyRefreshLayoutDirection;

public class PromotionFragmentsTest extends HotelTestCase {

    private static <T extends Fragment> T tab(PromotionPage page, int index, Class<T> type) {
        TabLayout tabs = page.findViewById(R.id.generic_tab_tab);
        tabs.getTabAt(index).select();
        // Lets the tab switch run so the chosen fragment is attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first attached fragment of that class, whichever tab shows it.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void click(Fragment f, int id) {
        assertTrue(f.getView().findViewById(id).performClick());
    }

    private static String day(int fromToday) {
        // Adds whole days of 86400000 ms; the long literal keeps 30 days, 2592000000 ms, from
        // overflowing int.
        return Utils.getTime(Utils.getTodayInMillies() + fromToday * 86400000L);
    }

    /** Picks the two columns of the fragment's two-column picker and confirms. */
    private static void pickTwo(int first, int second) {
        // The wheels belong to the latest dialog, so the fragment's date or hour picker must
        // already be open.
        scrollWheel(R.id.picker_1, first);
        scrollWheel(R.id.picker_2, second);
        inDialog(R.id.picker_sure).performClick();
    }

    private void waitForRows(RecyclerView list, int count) {
        // Row 0 must also be laid out, since the count can be reached before any row view exists
        // for clickRow.
        waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count
                && list.getLayoutManager().findViewByPosition(0) != null);
    }

    /** Opens the picker that the fragment's row starts for a result, once its rows are shown. */
    private <T extends Activity> T openPicker(PromotionPage page, Fragment f, int rowId, Class<T> type, int count) {
        click(f, rowId);
        // The recorded start is kept only until the next nextForResult, so confirm must follow
        // before another picker opens.
        T picker = nextForResult(page, type);
        waitForRows(picker.findViewById(R.id.recycler), count);
        return picker;
    }

    /** Confirms the picker and hands its result back to the page. */
    private void confirm(PromotionPage page, Activity picker) {
        // Order matters: the picker's result is read only after its right button is clicked.
        click(picker, R.id.right_button);
        returnResult(page, picker);
    }

    /** Toggles the rows of the picker that the fragment's row opens, and confirms. */
    private void choose(PromotionPage page, Fragment f, int rowId, Class<? extends Activity> type, int count, int... rows) {
        Activity picker = openPicker(page, f, rowId, type, count);
        // Rows are clicked in the order given, each click toggling its row.
        for (int row : rows) {
            clickRow(picker.findViewById(R.id.recycler), row);
        }
        confirm(page, picker);
    }

    @Test
    public void eachTabLoadsItsSavedPromotion() {
        PromotionPage page = openTile(5, PromotionPage.class);
        NightPromotionFragment night = tab(page, 0, NightPromotionFragment.class);
        // Waits on the date text, since the tab fills its fields once the saved sale arrives.
        waitFor("tonight's sale", () -> text(night, R.id.activity_time_content).equals("2027-01-01 到 2027-03-31"));
        // Joins the fields with slashes so one assertion shows every mismatch at once.
        assertEquals("已选择2套房型/五,六,日/百分比/20/%", text(night, R.id.room_type_content) + "/"
                + text(night, R.id.week_limit_content) + "/" + text(night, R.id.discount_type_content) + "/"
                + text(night, R.id.input_et) + "/" + text(night, R.id.label));

        PrereservePromotionFragment book = tab(page, 1, PrereservePromotionFragment.class);
        waitFor("early booking", () -> text(book, R.id.inserted_content).equals("提前7天"));
        assertEquals("固定值/50/元", text(book, R.id.discount_type_content) + "/" + text(book, R.id.input_et) + "/"
                + text(book, R.id.label));

        ContinuePromotionFragment stay = tab(page, 2, ContinuePromotionFragment.class);
        waitFor("continuous stay", () -> text(stay, R.id.inserted_content).equals("连续3天"));
        assertEquals("已选择2套房型", text(stay, R.id.room_type_content));

        TimeLimitedPromotionFragment limited = tab(page, 3, TimeLimitedPromotionFragment.class);
        waitFor("time-limited sale", () -> text(limited, R.id.inserted_content).equals("08:00到12:00"));
        assertEquals("六,日", text(limited, R.id.week_limit_content));
    }

    @Test
    public void timeLimitedSaleIsSetWithThePickersAndComesBackOnTheNextOpen() throws Exception {
        PromotionPage page = openTile(5, PromotionPage.class);
        TimeLimitedPromotionFragment f = tab(page, 3, TimeLimitedPromotionFragment.class);
        waitFor("time-limited sale", () -> text(f, R.id.inserted_content).equals("08:00到12:00"));

        click(f, R.id.part_three);
        // Wheel index n gives the date n days from today, as day(30) and day(40) show.
        pickTwo(30, 40);
        assertEquals(day(30) + "到" + day(40), text(f, R.id.activity_time_content));
        // The hours have their own picker: a date past the 24th does not carry over to it.
        click(f, R.id.inserted);
        inDialog(R.id.picker_sure).performClick();
        assertEquals("00:00到00:00", text(f, R.id.inserted_content));
        click(f, R.id.inserted);
        // On the hour wheels the index is the hour: 9 and 18 give 09:00 and 18:00.
        pickTwo(9, 18);
        assertEquals("09:00到18:00", text(f, R.id.inserted_content));

        // Ticks Monday, the first of seven weekday rows, beside the saved Saturday and Sunday.
        choose(page, f, R.id.part_four, WeekDayChoosePage.class, 7, 0);
        assertEquals("一,六,日", text(f, R.id.week_limit_content));
        // Toggles the first of three room types; two are still chosen afterwards, and the saved
        // ids are 1 and 3.
        choose(page, f, R.id.part_two, RoomTypeSelectPage.class, 3, 0);
        assertEquals("已选择2套房型", text(f, R.id.room_type_content));
        click(f, R.id.part_five);
        // Wheel item 0 is the percentage type, stored as discountType 0.
        scrollWheel(R.id.price_picker_picker, 0);
        inDialog(R.id.price_picker_sure).performClick();
        assertEquals("百分比", text(f, R.id.discount_type_content));
        ((EditText) f.getView().findViewById(R.id.input_et)).setText("25");
        click(f, R.id.submit);
        waitForToast("设置成功");

        JSONObject saved = server.find("hotelActivities", "kind", "timeLimit");
        assertEquals(String.valueOf(Utils.getTimeInMillies(day(30))), saved.optString("activityBeginTime"));
        // The ids are split and sorted in a TreeSet so their order in the saved string does not
        // matter.
        assertEquals("[1, 3]", new TreeSet<>(Arrays.asList(saved.optString("apalayoutIds").split(","))).toString());
        // Monday, Saturday and Sunday are stored as 1, 6 and 7, and the hours as plain numbers 9
        // and 18.
        assertEquals("1,6,7/0/25/9/18", String.join("/", saved.optString("activityRule"), saved.optString("discountType"),
                saved.optString("benefitRate"), saved.optString("allowBeginTime"), saved.optString("allowEndTime")));

        // A fresh page reads the sale back from the server, so the values below were saved, not
        // just shown.
        PromotionPage again = Robolectric.buildActivity(PromotionPage.class).setup().get();
        TimeLimitedPromotionFragment reopened = tab(again, 3, TimeLimitedPromotionFragment.class);
        waitFor("the saved sale", () -> text(reopened, R.id.inserted_content).equals("09:00到18:00"));
        // The reloaded dates are joined by " 到 " with spaces, unlike the 到 without spaces shown
        // after picking.
        assertEquals(day(30) + " 到 " + day(40) + "/一,六,日/已选择2套房型/百分比/25",
                text(reopened, R.id.activity_time_content) + "/" + text(reopened, R.id.week_limit_content) + "/"
                        + text(reopened, R.id.room_type_content) + "/" + text(reopened, R.id.discount_type_content)
                        + "/" + text(reopened, R.id.input_et));
    }

    @Test
    public void aPickerResultReachesTheTabAfterThePageIsRecreated() {
        login();
        ActivityController<PromotionPage> controller = Robolectric.buildActivity(PromotionPage.class).setup();
        settle();
        controller.recreate();
        PromotionPage page = controller.get();
        // tab() finds the fragment restored with the recreated page, so the result below must
        // reach that new instance.
        NightPromotionFragment f = tab(page, 0, NightPromotionFragment.class);
        waitFor("tonight's sale", () -> text(f, R.id.week_limit_content).equals("五,六,日"));
        choose(page, f, R.id.part_four, WeekDayChoosePage.class, 7, 0);
        // Monday joins the saved Friday, Saturday and Sunday.
        assertEquals("一,五,六,日", text(f, R.id.week_limit_content));
    }

    @Test
    public void aNewSaleIsCheckedStepByStepBeforeItIsSaved() throws Exception {
        // Dropping the first saved activity leaves the night tab empty, as the first toast shows.
        server.table("hotelActivities").remove(0);
        PromotionPage page = openTile(5, PromotionPage.class);
        NightPromotionFragment f = tab(page, 0, NightPromotionFragment.class);
        click(f, R.id.submit);
        waitForToast("请选择活动的开始和结束时间");
        click(f, R.id.part_three);
        // End before start: this tab accepts it in the picker and refuses it only on submit.
        pickTwo(5, 2);
        click(f, R.id.submit);
        waitForToast("开始时间不能晚于结束时间");
        click(f, R.id.part_three);
        pickTwo(5, 8);
        click(f, R.id.submit);
        waitForToast("请选择需要参加促销的房型");
        // Row 1 of the room types is stored as id 2.
        choose(page, f, R.id.part_two, RoomTypeSelectPage.class, 3, 1);
        click(f, R.id.submit);
        waitForToast("请选择星期限制");
        // Row 5 of the weekdays is Saturday, stored as rule 6.
        choose(page, f, R.id.part_four, WeekDayChoosePage.class, 7, 5);
        assertEquals("六", text(f, R.id.week_limit_content));
        click(f, R.id.submit);
        waitForToast("请输入优惠百分比");
        ((EditText) f.getView().findViewById(R.id.input_et)).setText("150");
        click(f, R.id.submit);
        waitForToast("优惠比例须大于0且小于100");
        ((EditText) f.getView().findViewById(R.id.input_et)).setText("15");
        click(f, R.id.submit);
        waitForToast("设置成功");
        // The night tab saves its sale as kind markdown with activityId 5.
        JSONObject saved = server.find("hotelActivities", "kind", "markdown");
        assertEquals("5/2/6/15", saved.optString("activityId") + "/" + saved.optString("apalayoutIds") + "/"
                + saved.optString("activityRule") + "/" + saved.optString("benefitRate"));

        // The other tabs refuse an end before the start in the picker itself, which stays open.
        PrereservePromotionFragment book = tab(page, 1, PrereservePromotionFragment.class);
        click(book, R.id.part_three);
        pickTwo(5, 2);
        // This tab's wording says 大于 where the night tab's said 晚于.
        waitForToast("开始时间不能大于结束时间");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectAllFromNothingInBothPickersShowsTheirConfirmBar() {
        server.table("hotelActivities").remove(0);
        PromotionPage page = openTile(5, PromotionPage.class);
        NightPromotionFragment f = tab(page, 0, NightPromotionFragment.class);
        RoomTypeSelectPage types = openPicker(page, f, R.id.part_two, RoomTypeSelectPage.class, 3);
        // Starts from no ticked rows, since the night tab has no saved sale here.
        click(types, R.id.all_pick);
        assertEquals(View.VISIBLE, types.findViewById(R.id.bottom_bar).getVisibility());
        confirm(page, types);
        // Select-all ticks all three room types.
        assertEquals("已选择3套房型", text(f, R.id.room_type_content));

        WeekDayChoosePage week = openPicker(page, f, R.id.part_four, WeekDayChoosePage.class, 7);
        click(week, R.id.all_pick);
        assertEquals(View.VISIBLE, week.findViewById(R.id.bottom_bar).getVisibility());
        confirm(page, week);
        // All seven weekdays are listed, Monday first.
        assertEquals("一,二,三,四,五,六,日", text(f, R.id.week_limit_content));
    }

    @Test
    public void afterAPullDownTheRoomTypePickerReturnsOnlyTheTickedTypes() throws Exception {
        PromotionPage page = openTile(5, PromotionPage.class);
        NightPromotionFragment f = tab(page, 0, NightPromotionFragment.class);
        waitFor("tonight's sale", () -> text(f, R.id.room_type_content).equals("已选择2套房型"));
        RoomTypeSelectPage types = openPicker(page, f, R.id.part_two, RoomTypeSelectPage.class, 3);
        RecyclerView list = types.findViewById(R.id.recycler);
        // Adds a fourth room type for merchant 101, to appear only after the reload.
        server.table("roomTypes").put(new JSONObject().put("id", "9").put("merchantInfoId", "101").put("apaLayoutName", "亲子房"));
        // Calls the refresh handler directly instead of dragging.
        types.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitForRows(list, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        clickRow(list, 0);
        confirm(page, types);
        // The two types saved before the reload no longer count; only the ticked row 0 comes back.
        assertEquals("已选择1套房型", text(f, R.id.room_type_content));
    }
}
