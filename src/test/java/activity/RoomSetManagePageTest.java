/*
 * Drives the package management page under Robolectric against the test backend. open() logs in,
 * builds RoomSetManagePage through its full lifecycle, and waits for the unlocked tab to list
 * three packages before any test acts on it. The tests cover listing and search, unlocking from
 * the locked tab, adding and editing through EditSetPage, and recreation. A change made on
 * EditSetPage appears in the list only after the controller pauses and resumes the page, so each
 * test that changes data cycles the lifecycle before it waits on the rows.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class RoomSetManagePageTest extends RoomsTestSupport {

    /**
     * Kept so that a test can pause, resume or recreate the same activity that open() built.
     */
    private ActivityController<RoomSetManagePage> controller;
    private RoomSetManagePage page;

    /**
     * This is the shared start of every test. It returns the unlocked tab's list only once its
     * rows read the three expected names, so later row() lookups find laid-out holders.
     */
    private RecyclerView open() {
        login();
        controller = Robolectric.buildActivity(RoomSetManagePage.class).setup();
        page = controller.get();
        RecyclerView unlocked = tabList(page, 0);
        waitForTexts(unlocked, R.id.set_name, Arrays.asList("套餐名称：大床房含早", "套餐名称：双床房双早", "套餐名称：家庭房特惠"));
        return unlocked;
    }

    @Test
    public void tabsListPackagesSearchByRoomTypeAndUnlockMovesThem() {
        RecyclerView unlocked = open();
        View first = row(unlocked, 0);
        assertEquals("是否含早：含早", text(first, R.id.has_breakfast));
        assertEquals("关联房型：大床房", text(first, R.id.relate_type));
        assertEquals("￥299", text(first, R.id.price));
        assertEquals("返现金额：￥20", text(first, R.id.cash_back));
        // search() types the query and sends an Enter key-down to the search field. The empty
        // search that follows restores the full list before the tab switch.
        search(page, "双床");
        waitForTexts(unlocked, R.id.set_name, Arrays.asList("套餐名称：双床房双早"));
        search(page, "");

        // The locked tab's list is looked up by the pager's fragment tag only after its tab is
        // selected, and here it holds a single package.
        selectTab(page, 1);
        RecyclerView locked = tabList(page, 1);
        waitForTexts(locked, R.id.set_name, Arrays.asList("套餐名称：特价房不含早"));
        // The tab's reload shows the same rows: let it end, or the reload after the unlock is dropped.
        settle();
        // Ticking the row's circle selects the row and makes the bottom bar offer unlocking. The
        // bar sits two parents above the list, inside the tab page's view.
        click(row(locked, 0), R.id.circle);
        View bar = ((View) locked.getParent().getParent()).findViewById(R.id.bottom_bar);
        assertEquals("解除锁定", text(bar, R.id.right_button));
        click(bar, R.id.right_button);
        waitForToast("解除锁定成功");
        // After the unlock the locked tab is empty, and the unlocked tab grows from three rows to
        // four.
        waitForTexts(locked, R.id.set_name, Collections.emptyList());
        selectTab(page, 0);
        waitFor("unlocked four", () -> texts(unlocked, R.id.set_name).size() == 4);
    }

    @Test
    public void addingAPackageChecksItsFieldsAndPicksBreakfastAndRoomType() {
        RecyclerView unlocked = open();
        // right_text in the title bar opens EditSetPage in add mode.
        click(page, R.id.right_text);
        EditSetPage add = next(page, EditSetPage.class);
        assertEquals("添加套餐", text(add.getWindow().getDecorView(), R.id.title_text));
        settle();
        // An empty submit sets an error on all three text fields and also toasts the missing room
        // type, so every field is checked rather than only the first one.
        click(add, R.id.submit);
        assertEquals("套餐名不能为空", ((EditText) add.findViewById(R.id.set_name_et)).getError().toString());
        assertEquals("套餐价格不能为空", ((EditText) add.findViewById(R.id.set_price_et)).getError().toString());
        assertEquals("套餐返现不能为空", ((EditText) add.findViewById(R.id.cash_back_et)).getError().toString());
        assertEquals("请选择关联房型", ShadowToast.getTextOfLatestToast());

        type(add, R.id.set_name_et, "家庭房双早");
        type(add, R.id.set_price_et, "520");
        type(add, R.id.cash_back_et, "15");
        // Each picker is a one-column wheel. Index 2 gives 含双早 for breakfast and 家庭房 for the room
        // type, as the two asserts below confirm.
        click(add, R.id.has_breakfast_et);
        pick(2);
        click(add, R.id.relate_type_et);
        pick(2);
        assertEquals("含双早", text(add.getWindow().getDecorView(), R.id.has_breakfast_et));
        assertEquals("家庭房", text(add.getWindow().getDecorView(), R.id.relate_type_et));
        click(add, R.id.submit);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        // Pausing and resuming reloads the list, which takes it from three rows to four, with the
        // new package last at position 3.
        controller.pause().resume();
        waitFor("added", () -> texts(unlocked, R.id.set_name).size() == 4);
        View added = row(unlocked, 3);
        assertEquals("套餐名称：家庭房双早", text(added, R.id.set_name));
        assertEquals("是否含早：含双早", text(added, R.id.has_breakfast));
        assertEquals("关联房型：家庭房", text(added, R.id.relate_type));
        assertEquals("￥520", text(added, R.id.price));
    }

    @Test
    public void editingAPackageStartsFromItsValuesAndKeepsItsRoomType() {
        RecyclerView unlocked = open();
        // Clicking the row itself, not its circle, opens EditSetPage in edit mode, prefilled with
        // that package's name, breakfast choice, room type and price.
        row(unlocked, 1).performClick();
        EditSetPage edit = next(page, EditSetPage.class);
        View root = edit.getWindow().getDecorView();
        assertEquals("修改套餐", text(root, R.id.title_text));
        assertEquals("双床房双早", text(root, R.id.set_name_et));
        assertEquals("含双早", text(root, R.id.has_breakfast_et));
        assertEquals("双床房", text(root, R.id.relate_type_et));
        assertEquals("359", text(root, R.id.set_price_et));
        settle();
        type(edit, R.id.set_price_et, "339");
        click(edit, R.id.submit);
        waitForToast("修改成功");
        controller.pause().resume();
        // Only the price is changed here, so the related room type must come back unchanged after
        // the save.
        waitFor("new price", () -> "￥339".equals(text(row(unlocked, 1), R.id.price)));
        assertEquals("关联房型：双床房", text(row(unlocked, 1), R.id.relate_type));
    }

    @Test
    public void afterARecreationTheUnlockedTabStillListsAndSearchesUnlockedPackages() {
        // recreate() destroys and rebuilds the activity, so the unlocked list is looked up again
        // by fragment tag on the new instance, and search must still reach it.
        open();
        settle();
        page = controller.recreate().get();
        RecyclerView unlocked = tabList(page, 0);
        waitForTexts(unlocked, R.id.set_name, Arrays.asList("套餐名称：大床房含早", "套餐名称：双床房双早", "套餐名称：家庭房特惠"));
        search(page, "双床");
        waitForTexts(unlocked, R.id.set_name, Arrays.asList("套餐名称：双床房双早"));
    }
}
