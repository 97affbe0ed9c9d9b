/*
 * Robolectric tests for the comment management page. They cover four tabs with counts, paged
 * comment rows, replies written through EditContentPage, and tabs that keep their comments after
 * the activity is recreated. The helpers open the page from the main list and select a tab. They
 * poll until that tab's list holds the expected number of comments and has been laid out, and they
 * pull a list up at its bottom to load its next page through SwipyRefreshLayout.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import support.AppTestCase;

public class CommentManageTest extends AppTestCase {

    private CommentManagePage open() {
        MainPage main = login();
        ((RecyclerView) main.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(2).performClick();
        return next(main, CommentManagePage.class);
    }

    /** The list of the tab, once it holds that many comments. */
    private RecyclerView tab(CommentManagePage page, int position, int comments) {
        ((TabLayout) page.findViewById(R.id.generic_tab_tab)).getTabAt(position).select();
        // The one-element array lets the lambda hand the list back, since a lambda cannot assign a
        // local variable.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(comments + " comments", () -> {
            // The fragment is looked up by the tag that ViewPager's fragment adapters use, which
            // combines the pager id with the tab position.
            Fragment fragment = page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.generic_tab_pager + ":" + position);
            // The list must also be laid out and have children, so that findViewByPosition can
            // return rows.
            return fragment != null && fragment.getView() != null
                    && (list[0] = fragment.getView().findViewById(R.id.list)).getAdapter().getItemCount() == comments
                    && !list[0].isLayoutRequested() && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** Pulls the list up at its bottom and waits until the reply is shown. */
    private void pullUp(RecyclerView list) {
        // The list's parent is the SwipyRefreshLayout, and its spinner is the last child because
        // it is added after inflation.
        ViewGroup swipy = (ViewGroup) list.getParent();
        View spinner = swipy.getChildAt(swipy.getChildCount() - 1);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("list at its bottom", () -> !list.canScrollVertically(1));
        long t = SystemClock.uptimeMillis();
        // The first move, 60 px up from 600, is where the layout checks the pull against touch
        // slop and sets startY to 540. The move to 0 then adds 540 px, halved to a 270 px pull,
        // and the up releases it.
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 540, 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 0, 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 0, 0));
        // Waits until the spinner is hidden again after the refresh the release started.
        waitFor("next page", () -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void fourTabsWithCountsListTheCommentsPaged() {
        CommentManagePage page = open();
        // The first page holds 10 of the 12 comments, and pulling up loads the remaining two.
        RecyclerView all = tab(page, 0, 10);
        TabLayout tabs = page.findViewById(R.id.generic_tab_tab);
        String[] titles = {"全部(12)", "好评(6)", "中评(3)", "差评(3)"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        View first = all.getLayoutManager().findViewByPosition(0);
        assertEquals("住客01", text(first, R.id.name));
        assertEquals("2024-05-01", text(first, R.id.time));
        assertEquals("房间干净，服务周到。", text(first, R.id.content));
        assertEquals("回复：感谢您的好评，欢迎再次入住！", text(first, R.id.reply_content));
        // This comment already has a reply, so its reply text shows while the reply button is
        // hidden.
        assertEquals(View.GONE, first.findViewById(R.id.reply).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_02).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.img_03).getVisibility());
        pullUp(all);
        assertEquals(12, all.getAdapter().getItemCount());

        // Tabs 3 and 2 hold three comments each and need no paging.
        RecyclerView bad = tab(page, 3, 3);
        assertEquals("空调坏了没人修。", text(bad.getLayoutManager().findViewByPosition(0), R.id.content));
        View noImages = tab(page, 2, 3).getLayoutManager().findViewByPosition(1);
        assertEquals("早餐种类少。", text(noImages, R.id.content));
        // A comment without images hides the whole image container, not just single images.
        assertEquals(View.GONE, noImages.findViewById(R.id.img_container).getVisibility());
    }

    @Test
    public void aReplyWrittenInEditContentShowsUnderTheComment() throws Exception {
        CommentManagePage page = open();
        RecyclerView good = tab(page, 1, 6);
        View second = good.getLayoutManager().findViewByPosition(1);
        assertEquals(View.GONE, second.findViewById(R.id.reply_content).getVisibility());
        second.findViewById(R.id.reply).performClick();
        // The reply button starts EditContentPage for a result. The test builds that activity from
        // the captured intent and hands its result back by hand, because Robolectric does not run
        // an activity that has been started.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        EditContentPage edit = Robolectric.buildActivity(EditContentPage.class, intent).setup().get();
        assertEquals("评价回复", ((TextView) edit.findViewById(R.id.title_text)).getText().toString());

        // An empty reply is refused and the comment stays unanswered.
        click(edit, R.id.submit);
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitForToast("回复内容不能为空");
        assertEquals("", server.find("evaluations", "evaluationId", "2").getString("replyContent"));

        second.findViewById(R.id.reply).performClick();
        intent = shadowOf(page).getNextStartedActivityForResult().intent;
        edit = Robolectric.buildActivity(EditContentPage.class, intent).setup().get();
        type(edit, R.id.content_et, "谢谢您的推荐！");
        click(edit, R.id.submit);
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitForToast("回复成功");
        // The row is looked up again on each poll, since the list may rebind it when the reply
        // arrives.
        waitFor("reply shown", () -> {
            View row = good.getLayoutManager().findViewByPosition(1);
            return row != null && "回复：谢谢您的推荐！".equals(text(row, R.id.reply_content));
        });
        // Once a comment is answered, its reply button is hidden.
        assertEquals(View.GONE, good.getLayoutManager().findViewByPosition(1).findViewById(R.id.reply).getVisibility());
    }

    @Test
    public void aRecreatedPageKeepsEachTabsCommentsAndAReplyReachesTheTabOnScreen() {
        login();
        ActivityController<CommentManagePage> controller = Robolectric.buildActivity(CommentManagePage.class).setup();
        // Tab 3 is loaded before recreate(). The recreated page must load it again, and a reply
        // result must reach the new list on screen.
        tab(controller.get(), 3, 3);
        settle();
        CommentManagePage page = controller.recreate().get();
        RecyclerView bad = tab(page, 3, 3);
        bad.getLayoutManager().findViewByPosition(0).findViewById(R.id.reply).performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        EditContentPage edit = Robolectric.buildActivity(EditContentPage.class, intent).setup().get();
        type(edit, R.id.content_et, "已安排维修，抱歉！");
        click(edit, R.id.submit);
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitForToast("回复成功");
        waitFor("reply shown", () -> "回复：已安排维修，抱歉！".equals(text(bad.getLayoutManager().findViewByPosition(0), R.id.reply_content)));
    }
}
