/*
 * Tests the hotel manage page and the pages it opens: logo and description edits, the address
 * wheels and the facility grid. Each result is checked against the page's rows and the fake
 * server's hotels entry for merchant 101. Row values are read by index from the body layout, whose
 * first child is the logo row, so value index n is child n+1. The static helpers are shared with
 * the photo page test, which reaches its page through the same rows.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

import support.HotelTestCase;

public class HotelManagePageTest extends HotelTestCase {

    /** The value shown in the row of that index (0 is the hotel name; the logo row comes before). */
    static String row(HotelManagePage page, int index) {
        // Child 0 is the logo row, hence the +1. Each later row shows its value in the view with
        // id tv.
        LinearLayout body = page.findViewById(R.id.body);
        return ((TextView) body.getChildAt(index + 1).findViewById(R.id.tv)).getText().toString();
    }

    static void clickRow(HotelManagePage page, int index) {
        LinearLayout body = page.findViewById(R.id.body);
        // Uses the same +1 shift as row(). The logo row itself is clicked through
        // body.getChildAt(0) directly.
        body.getChildAt(index + 1).performClick();
    }

    /**
     * Waits for the seeded hotel name in row 0, so later reads see loaded data rather than empty
     * rows.
     */
    private HotelManagePage hotelPage() {
        HotelManagePage page = openTile(4, HotelManagePage.class);
        waitFor("hotel data", () -> row(page, 0).equals("悦来酒店"));
        return page;
    }

    private JSONObject hotel() throws Exception {
        return server.find("hotels", "merchantId", "101");
    }

    /** Picks a 30x20 image from the gallery of the chooser dialog the page opened. */
    static void pickFromGallery(Activity page) throws Exception {
        // The chooser dialog must already be open; its second option starts the gallery pick.
        inDialog(R.id.choose_image_selection_02).performClick();
        File file = new File(page.getCacheDir(), "picked.png");
        // ImageIO writes a real 30x20 PNG. The logo check later matches its width of 30.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        // The pending pick intent is answered with RESULT_OK and the file Uri, as a gallery would
        // answer it.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /** Picks 广东省, 深圳市 and the district of that index on the address page's wheels. */
    static void pickDistrict(HotelAddressPage address, int district) {
        // Clicks the district field again on each poll until the picker dialog exists and its
        // confirm button is shown. A single click may come before the address list has loaded.
        waitFor("the address list", () -> {
            click(address, R.id.district_et);
            return inDialog(R.id.picker_picker_1) != null && inDialog(R.id.picker_sure).isShown();
        });
        // Each wheel is scrolled to an index. The province and city indexes are fixed, and only
        // the district index comes from the caller.
        scrollWheel(R.id.picker_picker_1, 2);
        scrollWheel(R.id.picker_picker_2, 1);
        scrollWheel(R.id.picker_picker_3, district);
        inDialog(R.id.picker_sure).performClick();
    }

    @Test
    public void hotelPageShowsTheHotelAndSavesANewLogoAndDescription() throws Exception {
        HotelManagePage page = hotelPage();
        assertEquals("商务酒店", row(page, 1));
        // Row 3 is the facility count, 3 in the seed, which the facilities test raises to 4.
        assertEquals("3", row(page, 3));
        assertEquals("3", row(page, 4));
        assertEquals("广东省 广州市 天河区 天河路100号", row(page, 6));

        LinearLayout body = page.findViewById(R.id.body);
        body.getChildAt(0).performClick();
        pickFromGallery(page);
        waitForToast("Logo修改成功");
        // The upload stores a URL under the fake server's upload path. The logo view must then
        // hold a bitmap 30 wide, the size of the picked image.
        assertTrue(hotel().optString("merchantLogo").startsWith("http://www.hotel-server.example/upload/"));
        ImageView logo = page.findViewById(R.id.logo);
        waitFor("the new logo", () -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 30);

        clickRow(page, 5);
        // The description editor is started for result. returnResult hands its result back to the
        // manage page, which saves the text and shows it in row 5.
        EditContentPage edit = nextForResult(page, EditContentPage.class);
        assertEquals("悦来酒店地处市中心，交通便利，设施齐全。", ((EditText) edit.findViewById(R.id.content_et)).getText().toString());
        type(edit, R.id.content_et, "新装修的精品酒店");
        click(edit, R.id.submit);
        returnResult(page, edit);
        waitForToast("酒店介绍修改成功");
        waitFor("the new description", () -> row(page, 5).equals("新装修的精品酒店"));
    }

    @Test
    public void addressIsPickedOnTheWheelsAndShownOnTheHotelPage() {
        HotelManagePage page = hotelPage();
        clickRow(page, 6);
        HotelAddressPage address = next(page, HotelAddressPage.class);
        pickDistrict(address, 2);
        // District index 2 on the third wheel gives this line.
        assertEquals("广东省 深圳市 南山区", ((TextView) address.findViewById(R.id.district_et)).getText().toString());

        type(address, R.id.detail_et, "科技园1号");
        click(address, R.id.submit);
        waitForToast("地址修改成功");
        // The address page closes itself after saving. returnTo brings back the manage page, whose
        // address row then changes.
        assertTrue(address.isFinishing());
        returnTo(page);
        waitFor("the new address", () -> row(page, 6).equals("广东省 深圳市 南山区 科技园1号"));
    }

    @Test
    public void addressNeedsADetailAndADistrict() throws Exception {
        HotelManagePage page = hotelPage();
        clickRow(page, 6);
        HotelAddressPage address = next(page, HotelAddressPage.class);
        // With an empty detail, submit only sets an error on the field. With a detail but no
        // district, a toast refuses it and the stored address stays the seeded one.
        click(address, R.id.submit);
        assertEquals("请输入地址详情", ((EditText) address.findViewById(R.id.detail_et)).getError().toString());
        type(address, R.id.detail_et, "科技园1号");
        click(address, R.id.submit);
        waitForToast("请选择地区");
        assertEquals("广东省 广州市 天河区 天河路100号", hotel().optString("merchantAddress"));
    }

    @Test
    public void facilitiesAreToggledSavedAndComeBackChecked() throws Exception {
        HotelManagePage page = hotelPage();
        clickRow(page, 3);
        HotelInfraPage infra = next(page, HotelInfraPage.class);
        GridView grid = infra.findViewById(R.id.grid);
        shadowOf(grid).populateItems();
        assertEquals("免费WIFI", ((TextView) grid.getChildAt(0)).getText().toString());
        // The seed shows 3 facilities. After cells 0, 3 and 4 are toggled, the six stored flags
        // read 0,1,1,1,1,0: four on, which row 3 must then show.
        grid.getChildAt(0).performClick();
        grid.getChildAt(3).performClick();
        grid.getChildAt(4).performClick();
        click(infra, R.id.submit);
        waitForToast("设施修改成功");
        assertTrue(infra.isFinishing());
        JSONObject hotel = hotel();
        assertEquals("0,1,1,1,1,0", hotel.optString("isWifi") + "," + hotel.optString("carPark") + ","
                + hotel.optString("luggageDeposit") + "," + hotel.optString("swimmingPool") + ","
                + hotel.optString("gym") + "," + hotel.optString("pickUpService"));

        returnTo(page);
        waitFor("the new count", () -> row(page, 3).equals("4"));
        clickRow(page, 3);
        HotelInfraPage again = next(page, HotelInfraPage.class);
        GridView grid2 = again.findViewById(R.id.grid);
        shadowOf(grid2).populateItems();
        for (int i = 0; i < 6; i++) {
            // On reopening, each icon must come from the saved flags: cells 0 and 5 unchecked, the
            // other four checked.
            int icon = i == 0 || i == 5 ? R.mipmap.item_circle_unchecked : R.mipmap.item_circle_checked;
            assertEquals("cell " + i, icon,
                    shadowOf(((TextView) grid2.getChildAt(i)).getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }
}
