/*
 * Tests the floor management page. open() logs in, builds StairsManagePage and waits until the
 * unlocked tab lists floors 1, 2 and 3. The tests cover search by alias, locking and unlocking
 * through the bottom bar that appears once a row is ticked, adding a floor with a photographed
 * plan, editing an alias, the bar's select-all and cancel buttons, and recreation. Added and
 * edited floors are checked in the backend's floors table or in the list after the page is paused
 * and resumed.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sinata.smarttravelprovider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import server.BackendServer;

public class StairsManagePageTest extends RoomsTestSupport {

    private ActivityController<StairsManagePage> controller;
    private StairsManagePage page;

    private RecyclerView open() {
        login();
        controller = Robolectric.buildActivity(StairsManagePage.class).setup();
        page = controller.get();
        RecyclerView unlocked = tabList(page, 0);
        waitForTexts(unlocked, R.id.circle_and_stairs, Arrays.asList("楼层数：1", "楼层数：2", "楼层数：3"));
        return unlocked;
    }

    @Test
    public void tabsListUnlockedAndLockedFloorsSearchByAliasAndLockMovesThem() {
        RecyclerView unlocked = open();
        // texts() returns the laid-out rows in list order, so the aliases line up with floors 1 to
        // 3.
        assertEquals(Arrays.asList("楼层别名：大堂", "楼层别名：商务楼层", "楼层别名：行政楼层"), texts(unlocked, R.id.other_name));
        search(page, "商务");
        // 商务 matches only the alias 商务楼层, so only floor 2 remains.
        waitForTexts(unlocked, R.id.circle_and_stairs, Arrays.asList("楼层数：2"));
        search(page, "");
        waitForTexts(unlocked, R.id.circle_and_stairs, Arrays.asList("楼层数：1", "楼层数：2", "楼层数：3"));

        View bar = ((View) unlocked.getParent().getParent()).findViewById(R.id.bottom_bar);
        // The bar stays hidden until a floor is ticked. Here the tick target is the row's
        // floor-number text, circle_and_stairs.
        assertEquals(View.GONE, bar.getVisibility());
        click(row(unlocked, 0), R.id.circle_and_stairs);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("锁定", text(bar, R.id.right_button));
        click(bar, R.id.right_button);
        waitForToast("锁定成功");
        waitForTexts(unlocked, R.id.circle_and_stairs, Arrays.asList("楼层数：2", "楼层数：3"));

        selectTab(page, 1);
        RecyclerView locked = tabList(page, 1);
        // The locked tab now lists floor 1, which was just locked, ahead of floor 5. Unlocking the
        // second row, floor 5, leaves only floor 1.
        waitForTexts(locked, R.id.circle_and_stairs, Arrays.asList("楼层数：1", "楼层数：5"));
        click(row(locked, 1), R.id.circle_and_stairs);
        View lockedBar = ((View) locked.getParent().getParent()).findViewById(R.id.bottom_bar);
        assertEquals("解除锁定", text(lockedBar, R.id.right_button));
        click(lockedBar, R.id.right_button);
        waitForToast("解除锁定成功");
        waitForTexts(locked, R.id.circle_and_stairs, Arrays.asList("楼层数：1"));
    }

    @Test
    public void addingAFloorChecksItsFieldsAndUploadsItsPlan() throws Exception {
        RecyclerView unlocked = open();
        click(page, R.id.right_text);
        EditStairsPage edit = next(page, EditStairsPage.class);
        assertEquals("添加楼层", text(edit.getWindow().getDecorView(), R.id.title_text));
        // An empty submit sets an error on both the floor-number field and the alias field.
        click(edit, R.id.submit);
        assertEquals("楼层数不能为空", ((EditText) edit.findViewById(R.id.stairs)).getError().toString());
        assertEquals("楼层别名不能为空", ((EditText) edit.findViewById(R.id.other_name)).getError().toString());

        type(edit, R.id.stairs, "6");
        type(edit, R.id.other_name, "会议楼层");
        click(edit, R.id.layout_container);
        // The first option in the image dialog starts the camera. takePhoto writes a PNG to the
        // cache file the camera intent named and answers with RESULT_OK, after which the dialog
        // must be closed.
        click(dialog().getWindow().getDecorView(), R.id.choose_image_selection_01);
        takePhoto(edit);
        assertTrue(!dialog().isShowing());
        click(edit, R.id.submit);
        waitForToast("添加成功");
        assertTrue(edit.isFinishing());
        // The new floor is the last row of the floors table. Its imgUrl must begin with the upload
        // URL, and the URL is passed as the assert message so a failure shows it.
        JSONArray floors = server.table("floors");
        JSONObject added = floors.getJSONObject(floors.length() - 1);
        assertEquals("会议楼层", added.getString("floorName"));
        assertTrue(added.getString("imgUrl"), added.getString("imgUrl").startsWith(BackendServer.UPLOAD_URL));

        controller.pause().resume();
        // After the pause and resume, floor 6 is appended to the three floors the list started
        // with.
        waitForTexts(unlocked, R.id.circle_and_stairs, Arrays.asList("楼层数：1", "楼层数：2", "楼层数：3", "楼层数：6"));
    }

    @Test
    public void editingAFloorStartsFromItsValuesAndChangesThem() {
        RecyclerView unlocked = open();
        // Clicking the row itself opens the editor in edit mode, prefilled with floor 1 and the
        // alias 大堂.
        row(unlocked, 0).performClick();
        EditStairsPage edit = next(page, EditStairsPage.class);
        assertEquals("修改楼层", text(edit.getWindow().getDecorView(), R.id.title_text));
        assertEquals("1", text(edit.getWindow().getDecorView(), R.id.stairs));
        assertEquals("大堂", text(edit.getWindow().getDecorView(), R.id.other_name));
        type(edit, R.id.other_name, "前厅");
        click(edit, R.id.submit);
        waitForToast("修改成功");
        controller.pause().resume();
        waitForTexts(unlocked, R.id.other_name, Arrays.asList("楼层别名：前厅", "楼层别名：商务楼层", "楼层别名：行政楼层"));
    }

    @Test
    public void selectAllTwiceHidesTheBarAndSelectAllAfterCancelSelectsEveryFloor() {
        RecyclerView unlocked = open();
        View bar = ((View) unlocked.getParent().getParent()).findViewById(R.id.bottom_bar);
        // Each run idles the main looper first and then ticks floor 1's number text. That tick
        // makes the bottom bar visible again.
        Runnable tickFirst = () -> {
            shadowOf(Looper.getMainLooper()).idle();
            click(row(unlocked, 0), R.id.circle_and_stairs);
        };
        tickFirst.run();
        // Pressing select-all twice first selects every floor and then clears them all. With
        // nothing ticked, the bar hides.
        click(bar, R.id.all_pick);
        click(bar, R.id.all_pick);
        assertEquals(View.GONE, bar.getVisibility());

        tickFirst.run();
        click(bar, R.id.all_pick);
        // middle_button cancels the selection. A fresh tick followed by select-all must then cover
        // all three floors, so locking them empties the unlocked tab.
        click(bar, R.id.middle_button);
        tickFirst.run();
        click(bar, R.id.all_pick);
        click(bar, R.id.right_button);
        waitForToast("锁定成功");
        waitForTexts(unlocked, R.id.circle_and_stairs, Collections.emptyList());
    }

    @Test
    public void afterARecreationTheUnlockedTabStillListsAndSearchesUnlockedFloors() {
        open();
        settle();
        // Settling first lets the initial loads finish. The rebuilt page must list floors 1 to 3
        // again and still filter them by alias.
        page = controller.recreate().get();
        RecyclerView unlocked = tabList(page, 0);
        waitForTexts(unlocked, R.id.circle_and_stairs, Arrays.asList("楼层数：1", "楼层数：2", "楼层数：3"));
        search(page, "商务");
        waitForTexts(unlocked, R.id.circle_and_stairs, Arrays.asList("楼层数：2"));
    }
}
