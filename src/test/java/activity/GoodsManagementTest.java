/*
 * Tests goods management: three tabs of goods lists (on sale, not on shelf, sold out) paged ten at
 * a time. Ticking rows shows a bottom bar whose buttons act on the selection, and a row's own
 * button acts on that row. The first test moves goods between tabs through these actions and
 * checks each tab's reload. The second calls NetRequest against the fake server directly to check
 * refusals and paging. The last checks that select-all toggles.
 */
package activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;

import base.Data;
import fragment.GoodsManageListFragment;
import netrequest.NetRequest;
import view.SwipyRefreshLayoutDirection;

public class GoodsManagementTest extends GoodsScreens {

    @Test
    public void tabsListTheGoodsAndTheirActionsMoveThemBetweenTabs() {
        GoodsManagementPage page = openTile(login(), 8, R.string.main_page_goods_management, GoodsManagementPage.class);
        GoodsManageListFragment selling = tab(page, 0);
        RecyclerView onSale = list(selling);
        waitForRows(onSale, 10);
        View first = row(onSale, 0);
        assertEquals("精品茶具套装", text(first, R.id.name));
        assertEquals("￥199.00", text(first, R.id.price));
        assertEquals("已售128件", text(first, R.id.selling));
        // Calling the fragment's refresh with BOTTOM loads the next page, which adds two rows to
        // the ten.
        selling.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForRows(onSale, 12);

        // Two ticked rows taken off sale together.
        View bar = selling.getView().findViewById(R.id.bottom_bar);
        assertEquals(View.GONE, bar.getVisibility());
        // Ticking a row's circle shows the bar, which starts hidden.
        tap(row(onSale, 0), R.id.circle);
        tap(row(onSale, 1), R.id.circle);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(bar, R.id.right_button);
        waitForToast("下架成功");
        waitForRows(onSale, 10);
        assertEquals("竹制茶盘", text(row(onSale, 0), R.id.name));

        // The not-on-shelf tab shows them; one row is put back on sale, then all are deleted.
        GoodsManageListFragment unshelved = tab(page, 1);
        // This tab was made before the two goods went off sale, so it is refreshed from the top to
        // see them.
        unshelved.onRefresh(SwipyRefreshLayoutDirection.TOP);
        RecyclerView off = list(unshelved);
        // Four rows, including the two just taken off sale.
        waitForRows(off, 4);
        assertEquals("精品茶具套装", text(row(off, 0), R.id.name));
        assertEquals("　上架　", text(row(off, 0), R.id.right_button));
        tap(row(off, 0), R.id.right_button);
        waitForToast("上架成功");
        // One goods put back on sale leaves three here.
        waitForRows(off, 3);
        // all_pick ticks every row, so the bar's middle button deletes all three.
        tap(unshelved.getView(), R.id.all_pick);
        tap(unshelved.getView().findViewById(R.id.bottom_bar), R.id.middle_button);
        waitForToast("删除成功");
        waitForRows(off, 0);

        // The sold-out row is deleted by its own button.
        GoodsManageListFragment soldOut = tab(page, 2);
        RecyclerView sold = list(soldOut);
        waitForRows(sold, 1);
        assertEquals("香薰蜡烛", text(row(sold, 0), R.id.name));
        tap(row(sold, 0), R.id.right_button);
        waitForToast("删除成功");
        waitForRows(sold, 0);

        // Back on the first tab, which reloads as its view is made again.
        RecyclerView again = list((GoodsManageListFragment) tab(page, 0));
        // The reload is asynchronous, so the first row's name is polled.
        waitFor("goods 1 back on sale", () -> "精品茶具套装".equals(rowText(again, 0, R.id.name)));
    }

    @Test
    public void actionsAreRefusedForGoodsInTheWrongStateOrOfAnotherMerchant() {
        // request sends a NetRequest to the fake server and returns its Data. Goods 1 is on sale,
        // so putting it on sale again is refused with code 1. Ids go as a comma-terminated list.
        Data reply = request(cb -> NetRequest.onShelfGoods("101", "1,", cb));
        assertEquals(1, reply.getCode());
        assertEquals("只有未上架的商品可以上架", reply.getMsg());
        // One wrong id refuses the whole selection, so goods 2 stays on sale.
        assertEquals("只有销售中的商品可以下架", request(cb -> NetRequest.unshelfGoods("101", "2,13,", cb)).getMsg());
        // Goods 16 is unknown, so deleting 2 and 16 together is refused whole.
        assertEquals("商品不存在", request(cb -> NetRequest.deleteGoods("101", "2,16,", cb)).getMsg());
        assertEquals("请选择商品", request(cb -> NetRequest.deleteGoods("101", "", cb)).getMsg());
        assertEquals("商品状态错误", request(cb -> NetRequest.getGoodsList("101", "3", "1", cb)).getMsg());
        assertEquals("商品不存在", request(cb -> NetRequest.getGoodsDetail("99", cb)).getMsg());
        // Page 2 of the on-sale state holds two goods, which matches the 12 rows seen after paging
        // with ten per page.
        Data page2 = request(cb -> NetRequest.getGoodsList("101", "0", "2", cb));
        assertEquals(2, page2.getResult().optJSONArray("dataView").length());
        // On page 1 the second entry is goods 2, matching its place in the list.
        assertEquals("2", request(cb -> NetRequest.getGoodsList("101", "0", "1", cb))
                .getResult().optJSONArray("dataView").optJSONObject(1).optString("id"));
    }

    @Test
    public void selectAllShowsTheBottomBarAndSelectAllAgainHidesIt() {
        GoodsManagementPage page = openTile(login(), 8, R.string.main_page_goods_management, GoodsManagementPage.class);
        GoodsManageListFragment selling = tab(page, 0);
        waitForRows(list(selling), 10);
        View bar = selling.getView().findViewById(R.id.bottom_bar);
        tap(selling.getView(), R.id.all_pick);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A second press of all_pick clears every tick, so the bar hides again.
        tap(selling.getView(), R.id.all_pick);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
