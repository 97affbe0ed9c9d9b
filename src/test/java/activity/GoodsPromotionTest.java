/*
 * Tests the goods promotion screen (tile 11). Its first tab lists unlocked promotions and its
 * second locked ones, and the bottom bar locks or unlocks the ticked rows. A row or the right_text
 * button opens EditGoodsPromotionPage. The new form's type and range pickers, title counter and
 * goods selection page are checked. Direct NetRequest calls check the refusals. The last test
 * shows that selecting a tab reloads a list made earlier.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import fragment.GoodsPromotionFragment;
import netrequest.NetRequest;
import utils.Utils;
import view.SwipyRefreshLayoutDirection;
import widget.WheelView;

public class GoodsPromotionTest extends GoodsScreens {

    @Test
    public void promotionsAreLockedAndUnlockedAndOpenTheirForm() {
        GoodsPromotionManagementPage page = openTile(login(), 11, R.string.main_page_goods_promotion,
                GoodsPromotionManagementPage.class);
        GoodsPromotionFragment unlocked = tab(page, 0);
        RecyclerView open = list(unlocked);
        waitForRows(open, 2);
        View first = row(open, 0);
        assertEquals("茶具八五折", text(first, R.id.name));
        assertEquals("折扣促销", text(first, R.id.state));
        // A discount row shows the rate, while the special-price row below shows an amount in
        // yuan.
        assertEquals("折扣：8.5折", text(first, R.id.promotion_info));
        assertEquals("促销商品：精品茶具套装、手工陶瓷杯", text(first, R.id.promotion_related));
        assertEquals("促销状态：进行中", text(first, R.id.promotion_state));
        assertEquals("特惠：￥9.90", text(row(open, 1), R.id.promotion_info));
        assertEquals("促销状态：未开始", text(row(open, 1), R.id.promotion_state));

        View bar = unlocked.getView().findViewById(R.id.bottom_bar);
        // Ticking one row shows the bar, whose right button on this tab is labelled 锁定.
        tap(row(open, 0), R.id.circle);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("锁定", text(bar, R.id.right_button));
        tap(bar, R.id.right_button);
        waitForToast("锁定成功");
        // One promotion is now locked, leaving one unlocked.
        waitForRows(open, 1);

        GoodsPromotionFragment locked = tab(page, 1);
        locked.onRefresh(SwipyRefreshLayoutDirection.TOP);
        RecyclerView closed = list(locked);
        waitForRows(closed, 2);
        // The tab's reload and the pull show the same rows: let them end, or the reload after the
        // unlock is dropped.
        settle();
        // The second locked row is a promotion that has ended.
        assertEquals("促销状态：已结束", text(row(closed, 1), R.id.promotion_state));
        // all_pick ticks both locked rows, so unlocking empties this tab.
        tap(locked.getView(), R.id.all_pick);
        View lockedBar = locked.getView().findViewById(R.id.bottom_bar);
        assertEquals(View.VISIBLE, lockedBar.getVisibility());
        tap(lockedBar, R.id.right_button);
        waitForToast("解锁成功");
        waitForRows(closed, 0);

        // A row opens the form for that promotion.
        tab(page, 0);
        unlocked.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // The unlocked tab now holds its one row plus the two just unlocked.
        waitForRows(open, 3);
        row(open, 0).performClick();
        EditGoodsPromotionPage edit = next(page, EditGoodsPromotionPage.class);
        // Opened from a row, the form is titled for editing and filled from that promotion.
        assertEquals("编辑促销", text(edit.getWindow().getDecorView(), R.id.title_text));
        assertEquals("折扣", text(edit.getWindow().getDecorView(), R.id.promotion_type));
        assertEquals("茶具八五折", text(edit.getWindow().getDecorView(), R.id.promotion_title_input_et));
    }

    @Test
    public void theNewPromotionFormsPickersWorkAndItsGoodsAreSelectable() {
        GoodsPromotionManagementPage page = openTile(login(), 11, R.string.main_page_goods_promotion,
                GoodsPromotionManagementPage.class);
        click(page, R.id.right_text);
        EditGoodsPromotionPage form = next(page, EditGoodsPromotionPage.class);
        View screen = form.getWindow().getDecorView();
        assertEquals("新增促销", text(screen, R.id.title_text));
        // A new promotion has no update time, so that field is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.update_time_container).getVisibility());

        click(form, R.id.promotion_type_container);
        Dialog types = ShadowDialog.getLatestDialog();
        ((WheelView) types.findViewById(R.id.price_picker_picker)).setCurrentItem(1);
        types.findViewById(R.id.price_picker_sure).performClick();
        assertEquals("特惠", text(screen, R.id.promotion_type));
        assertEquals("特惠金额", text(screen, R.id.promotion_number_prefix));
        assertEquals(View.VISIBLE, form.findViewById(R.id.last_yuan).getVisibility());

        type(form, R.id.promotion_title_input_et, "周末特惠");
        // Four characters typed out of a 60-character limit.
        assertEquals("4/60", text(screen, R.id.et_number_count));

        click(form, R.id.promotion_range_container);
        Dialog range = ShadowDialog.getLatestDialog();
        ((WheelView) range.findViewById(R.id.picker_2)).setCurrentItem(6, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        range.findViewById(R.id.picker_sure).performClick();
        long today = Utils.getTodayInMillies();
        // Today plus 6 × 86400000 ms is six days later. The expected text is built with the same
        // Utils formatting, so it holds on any run date.
        assertEquals(Utils.getTime(today) + " 到 " + Utils.getTime(today + 6 * 86400000L), text(screen, R.id.promotion_range));

        click(form, R.id.promotion_goods_container);
        GoodsSelectionPage select = next(form, GoodsSelectionPage.class);
        RecyclerView goods = select.findViewById(R.id.list);
        waitForRows(goods, 10);
        assertEquals("精品茶具套装", text(row(goods, 0), R.id.name));
        assertEquals("库存23件", text(row(goods, 0), R.id.stock));
        // Paging from the bottom adds the last two goods to the ten.
        select.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForRows(goods, 12);
        View bar = select.findViewById(R.id.bottom_bar);
        tap(row(goods, 0), R.id.circle);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The first press ticks every row, down to row 11 loaded by paging. The second clears all
        // ticks and hides the bar.
        click(select, R.id.all_pick);
        assertTrue(row(goods, 11).findViewById(R.id.circle).isSelected());
        click(select, R.id.all_pick);
        assertFalse(row(goods, 0).findViewById(R.id.circle).isSelected());
        assertEquals(View.GONE, bar.getVisibility());
        tap(row(goods, 3), R.id.circle);
        // The middle button clears the selection and hides the bar.
        tap(bar, R.id.middle_button);
        assertFalse(row(goods, 3).findViewById(R.id.circle).isSelected());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void lockingIsRefusedForUnknownOrForeignPromotionsAndBadStates() {
        // Lock state 2 is refused.
        assertEquals("锁定状态错误", request(cb -> NetRequest.lockUnlockGoodsPromotions("101", "1,", "2", cb)).getMsg());
        // Promotion 4 is unknown, so the list of 1 and 4 is refused whole.
        assertEquals("数据不存在", request(cb -> NetRequest.lockUnlockGoodsPromotions("101", "1,4,", "1", cb)).getMsg());
        assertEquals("数据不存在", request(cb -> NetRequest.lockUnlockGoodsPromotions("101", "9", "1", cb)).getMsg());
        // Nothing was locked by the refused requests.
        assertEquals(2, request(cb -> NetRequest.getGoodsPromotions("101", "0", "1", cb))
                .getResult().optJSONArray("dataView").length());
    }

    @Test
    public void tappingATabReloadsItsList() {
        GoodsPromotionManagementPage page = openTile(login(), 11, R.string.main_page_goods_promotion,
                GoodsPromotionManagementPage.class);
        GoodsPromotionFragment unlocked = tab(page, 0);
        RecyclerView open = list(unlocked);
        waitForRows(open, 2);
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
        // position. The locked tab is found without selecting it, because the pager has already
        // made the neighbouring page.
        String tag = "android:switcher:" + R.id.generic_tab_pager + ":1";
        RecyclerView closed = list(page.getSupportFragmentManager().findFragmentByTag(tag));
        // One locked promotion before the lock below.
        waitForRows(closed, 1);
        tap(row(open, 0), R.id.circle);
        tap(unlocked.getView().findViewById(R.id.bottom_bar), R.id.right_button);
        waitForToast("锁定成功");
        waitForRows(open, 1);
        ((TabLayout) page.findViewById(R.id.generic_tab_tab)).getTabAt(1).select();
        // Selecting the tab reloads it, so the newly locked promotion appears as a second row.
        waitForRows(closed, 2);
    }
}
