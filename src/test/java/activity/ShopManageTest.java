/*
 * Checks the merchant management page, opened from tile 10 on the main page. Its rows start the
 * photo page, the introduction editor and the address page. The page shows the merchant's stored
 * name, type, photo count and address, and it reflects changes made on those pages. The
 * introduction comes back as an EditContentPage result that the test delivers by hand. Address and
 * photo changes are made on their own pages and are checked after returning to the shop page.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;

public class ShopManageTest extends GoodsScreens {

    @Test
    public void rowsOpenThePhotoPageTheIntroductionEditorAndTheAddressPage() {
        ShopManagePage shop = openTile(login(), 10, R.string.main_page_shop_management, ShopManagePage.class);
        assertEquals("商家管理", text(shop.getWindow().getDecorView(), R.id.title_text));
        click(shop, R.id.shop_img_container);
        next(shop, HotelImgPage.class);
        click(shop, R.id.shop_introduction_container);
        Intent editor = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(EditContentPage.class.getName(), editor.getComponent().getClassName());
        assertEquals("商家介绍", editor.getStringExtra("title"));
        // The fallback of 50 differs from the expected 500, so this assert also fails when the
        // inputLimit extra is missing.
        assertEquals(500, editor.getIntExtra("inputLimit", 50));
        click(shop, R.id.shop_address_container);
        next(shop, HotelAddressPage.class);
    }

    @Test
    public void shopShowsTheMerchantsDataListsItsPhotosAndKeepsAnEditedIntroduction() {
        MainPage main = login();
        ShopManagePage shop = openTile(main, 10, R.string.main_page_shop_management, ShopManagePage.class);
        waitFor("the merchant's data", () -> text(shop, R.id.shop_name).equals("悦来酒店"));
        assertEquals("商务酒店", text(shop, R.id.shop_type));
        assertEquals("3", text(shop, R.id.shop_img));
        assertEquals("广东省 广州市 天河区 天河路100号", text(shop, R.id.shop_address));

        click(shop, R.id.shop_img_container);
        HotelImgPage photos = next(shop, HotelImgPage.class);
        GridView grid = photos.findViewById(R.id.grid);
        waitFor("three photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        click(shop, R.id.shop_introduction_container);
        Intent editor = shadowOf(shop).getNextStartedActivityForResult().intent;
        // Six characters repeated 50 times gives 300 characters, which is under the editor's limit
        // of 500. It checks that a long introduction is shown and saved whole.
        String introduction = "新的商家介绍".repeat(50);
        shadowOf(shop).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("content", introduction));
        assertEquals(introduction, text(shop, R.id.shop_introduction));
        waitForToast("酒店介绍修改成功");
        // Opening the page anew from the main page and waiting for the same text shows that the
        // introduction was stored on the backend, not only displayed.
        ShopManagePage again = openTile(main, 10, R.string.main_page_shop_management, ShopManagePage.class);
        waitFor("the saved introduction", () -> text(again, R.id.shop_introduction).equals(introduction));
    }

    @Test
    public void rowsShowTheAddressAndPhotoCountChangedOnTheirPagesOnReturn() throws Exception {
        ShopManagePage shop = openTile(login(), 10, R.string.main_page_shop_management, ShopManagePage.class);
        waitFor("the merchant's data", () -> text(shop, R.id.shop_img).equals("3"));
        click(shop, R.id.shop_address_container);
        HotelAddressPage address = next(shop, HotelAddressPage.class);
        // Picks the first district and types a new street. The shop's address row must end with
        // that street once the test returns to the page.
        HotelManagePageTest.pickDistrict(address, 0);
        type(address, R.id.detail_et, "红星路三段99号");
        click(address, R.id.submit);
        waitForToast("地址修改成功");
        returnTo(shop);
        waitFor("the new address", () -> text(shop, R.id.shop_address).endsWith(" 红星路三段99号"));

        click(shop, R.id.shop_img_container);
        HotelImgPage photos = next(shop, HotelImgPage.class);
        // On the photo page, submit starts the gallery. Adding one picture takes the shop's photo
        // count from 3 to 4.
        click(photos, R.id.submit);
        HotelManagePageTest.pickFromGallery(photos);
        waitForToast("图片添加成功");
        returnTo(shop);
        waitFor("four photos", () -> text(shop, R.id.shop_img).equals("4"));
    }
}
