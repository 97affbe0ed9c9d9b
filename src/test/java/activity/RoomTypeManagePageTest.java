/*
 * Exercises the room-type management page: listing, search and locking across its two tabs, the
 * two-page add flow in AddNewRoomTypePage, editing, and recreation. Page one takes the name, area,
 * volume, bed, wifi choice and an image. Each text on page two is edited in EditContentPage, and
 * the test hands that page's result back to AddNewRoomTypePage by hand. The add test then reads
 * the backend's roomTypes table to check what was sent, and every test that changes data pauses
 * and resumes the list page before it waits on the rows.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sinata.smarttravelprovider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.BackendServer;

public class RoomTypeManagePageTest extends RoomsTestSupport {

    private ActivityController<RoomTypeManagePage> controller;
    private RoomTypeManagePage page;

    private RecyclerView open() {
        login();
        controller = Robolectric.buildActivity(RoomTypeManagePage.class).setup();
        page = controller.get();
        RecyclerView unlocked = tabList(page, 0);
        waitForTexts(unlocked, R.id.name, Arrays.asList("大床房", "双床房", "家庭房"));
        return unlocked;
    }

    /** Edits one of the six texts of page two in EditContentPage. */
    private void editText(AddNewRoomTypePage add, int container, String content) {
        click(add, container);
        // The request intent is captured before the editor page is taken so that it can be paired
        // with the editor's result below. Robolectric does not pass results between activities on
        // its own.
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        EditContentPage edit = next(add, EditContentPage.class);
        type(edit, R.id.content_et, content);
        click(edit, R.id.submit);
        shadowOf(add).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void tabsListRoomTypesSearchByNameAndLockMovesThem() {
        RecyclerView unlocked = open();
        View first = row(unlocked, 0);
        assertEquals("人数：2", text(first, R.id.volume));
        assertEquals("面积：30", text(first, R.id.area));
        assertEquals("床型：大床", text(first, R.id.bed));
        // The second row reads 小床, so the bed text differs per room type rather than being fixed.
        assertEquals("床型：小床", text(row(unlocked, 1), R.id.bed));
        // Of the three names, only 双床房 contains 双.
        search(page, "双");
        waitForTexts(unlocked, R.id.name, Arrays.asList("双床房"));
        search(page, "");
        waitForTexts(unlocked, R.id.name, Arrays.asList("大床房", "双床房", "家庭房"));

        // Locking the third row, 家庭房, removes it from the unlocked tab. The locked tab then lists
        // it ahead of 特价房.
        click(row(unlocked, 2), R.id.circle);
        View bar = ((View) unlocked.getParent().getParent()).findViewById(R.id.bottom_bar);
        assertEquals("锁定", text(bar, R.id.right_button));
        click(bar, R.id.right_button);
        waitForToast("锁定成功");
        waitForTexts(unlocked, R.id.name, Arrays.asList("大床房", "双床房"));
        selectTab(page, 1);
        waitForTexts(tabList(page, 1), R.id.name, Arrays.asList("家庭房", "特价房"));
    }

    @Test
    public void addingARoomTypeChecksPageOneThenSendsBothPagesWithItsImage() throws Exception {
        RecyclerView unlocked = open();
        click(page, R.id.right_text);
        AddNewRoomTypePage add = next(page, AddNewRoomTypePage.class);
        assertEquals("添加房型", text(add.getWindow().getDecorView(), R.id.title_text));
        // Pressing next with page one empty sets errors on the name and area fields and toasts the
        // missing wifi choice. The next button is still in the layout afterwards, which shows the
        // page stayed on page one.
        click(add, R.id.next_step);
        assertEquals("房型名不能为空", ((EditText) add.findViewById(R.id.room_name_et)).getError().toString());
        assertEquals("面积不能为空", ((EditText) add.findViewById(R.id.room_area_et)).getError().toString());
        assertEquals("请选择是否含wifi", ShadowToast.getTextOfLatestToast());
        assertNotNull(add.findViewById(R.id.next_step));

        type(add, R.id.room_name_et, "豪华套房");
        type(add, R.id.room_area_et, "60");
        // The picker indexes map to choices: volume 2 gives 3人, bed 0 gives 大床, and wifi 1 gives
        // 否, which is sent to the backend as isWifi "0".
        click(add, R.id.room_volume);
        pick(2);
        click(add, R.id.room_bed);
        pick(0);
        click(add, R.id.room_wifi);
        pick(1);
        assertEquals("3人", text(add.getWindow().getDecorView(), R.id.room_volume));
        assertEquals("大床", text(add.getWindow().getDecorView(), R.id.room_bed));
        assertEquals("否", text(add.getWindow().getDecorView(), R.id.room_wifi));
        click(add, R.id.upload_img);
        // The image dialog's second option starts the gallery, and pickFromGallery answers it with
        // a 40×30 PNG from the cache directory.
        click(dialog().getWindow().getDecorView(), R.id.choose_image_selection_02);
        pickFromGallery(add);
        click(add, R.id.next_step);

        editText(add, R.id.bath_room_container, "独立淋浴");
        editText(add, R.id.outlook_container, "海景");
        assertEquals("独立淋浴", text(add.getWindow().getDecorView(), R.id.bath_room));
        click(add, R.id.submit);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        // The last row of the roomTypes table is the one just added. Its first image URL must
        // begin with the backend's upload URL, which shows the picked image went through the
        // upload.
        JSONArray types = server.table("roomTypes");
        JSONObject added = types.getJSONObject(types.length() - 1);
        assertEquals("独立淋浴", added.getString("showerRoom"));
        assertEquals("海景", added.getString("scenery"));
        assertEquals("0", added.getString("isWifi"));
        assertTrue(added.getJSONArray("imgList").getJSONObject(0).getString("url").startsWith(BackendServer.UPLOAD_URL));

        controller.pause().resume();
        // After the pause and resume, 豪华套房 is appended as the fourth row, showing the volume and
        // area chosen on page one.
        waitForTexts(unlocked, R.id.name, Arrays.asList("大床房", "双床房", "家庭房", "豪华套房"));
        assertEquals("人数：3", text(row(unlocked, 3), R.id.volume));
        assertEquals("面积：60", text(row(unlocked, 3), R.id.area));
    }

    @Test
    public void editingARoomTypeStartsFromItsValuesOnBothPages() {
        RecyclerView unlocked = open();
        // Row 0 opens the editor in edit mode, prefilled from 大床房, including the wifi choice 是.
        row(unlocked, 0).performClick();
        AddNewRoomTypePage edit = next(page, AddNewRoomTypePage.class);
        View root = edit.getWindow().getDecorView();
        assertEquals("修改房型", text(root, R.id.title_text));
        assertEquals("大床房", text(root, R.id.room_name_et));
        assertEquals("30", text(root, R.id.room_area_et));
        assertEquals("大床", text(root, R.id.room_bed));
        assertEquals("是", text(root, R.id.room_wifi));
        type(edit, R.id.room_area_et, "32");
        click(edit, R.id.next_step);
        // Page two shows the stored bathroom text. back_button returns to page one, where the
        // typed area 32 must still be shown, so the page keeps its state while switching pages in
        // both directions.
        assertEquals("独立卫浴", text(edit.getWindow().getDecorView(), R.id.bath_room));
        click(edit, R.id.back_button);
        assertEquals("32", text(edit.getWindow().getDecorView(), R.id.room_area_et));
        click(edit, R.id.next_step);
        // Submitting without touching page two saves only the area change, which the list shows
        // after the pause and resume.
        click(edit, R.id.submit);
        waitForToast("修改成功");
        controller.pause().resume();
        waitFor("new area", () -> "面积：32".equals(text(row(unlocked, 0), R.id.area)));
    }

    @Test
    public void afterARecreationTheUnlockedTabStillListsAndSearchesUnlockedRoomTypes() {
        open();
        settle();
        // Settling first lets the initial loads finish. The rebuilt page must then list the same
        // three unlocked room types and still filter them by search.
        page = controller.recreate().get();
        RecyclerView unlocked = tabList(page, 0);
        waitForTexts(unlocked, R.id.name, Arrays.asList("大床房", "双床房", "家庭房"));
        search(page, "双床");
        waitForTexts(unlocked, R.id.name, Arrays.asList("双床房"));
    }
}
