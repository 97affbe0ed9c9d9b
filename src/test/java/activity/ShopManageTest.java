package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
        assertEquals(500, editor.getIntExtra("inputLimit", 50));
        click(shop, R.id.shop_address_container);
        next(shop, HotelAddressPage.class);
    }
}
