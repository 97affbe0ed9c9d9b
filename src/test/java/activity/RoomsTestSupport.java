package activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


import support.AppTestCase;
import widget.WheelView;

/**
 * Helpers of the room, floor, room type and package tests. The screen is tall, so every row of a
 * page of ten is laid out.
 */
@Config(qualifiers = "w480dp-h4000dp")
public abstract class RoomsTestSupport extends AppTestCase {

    /** The texts of the view with the id in each laid-out row, in list order. */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                texts.add(text(holder.itemView, id));
            }
        }
        return texts;
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the list's rows (by the view with the id) read the texts. */
    protected void waitForTexts(RecyclerView list, int id, List<String> expected) {
        waitFor("rows " + expected, () -> texts(list, id).equals(expected));
    }

    /**
     * Runs the main looper's clock on and draws the window, so that animations driven by drawing
     * (the drawer's) go on.
     */
    protected void waitAnimated(Activity activity, String what, BooleanSupplier condition) {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
            return condition.getAsBoolean();
        });
    }

    /** The list of the tab page at the position of a page with generic_tab_pager. */
    protected static RecyclerView tabList(FragmentActivity page, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return page.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.generic_tab_pager + ":" + position)
                .getView().findViewById(R.id.list);
    }

    protected static void selectTab(FragmentActivity page, int position) {
        ((TabLayout) page.findViewById(R.id.generic_tab_tab)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the EditText and presses Enter in it. */
    protected static void search(Activity page, String text) {
        type(page, R.id.to_search, text);
        page.findViewById(R.id.to_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Writes a small picture where the camera was asked to put it, and answers the camera. */
    protected static void takePhoto(Activity page) throws Exception {
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).getNextStartedActivity();
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(new File(page.getCacheDir(), "images"), uri.getLastPathSegment()));
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Answers the gallery with a small picture. */
    protected static void pickFromGallery(Activity page) throws Exception {
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).getNextStartedActivity();
        File file = picture(new File(page.getCacheDir(), "gallery.png"));
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Turns the wheel of the showing one-column picker to the index and confirms it. */
    protected void pick(int index) {
        Dialog picker = dialog();
        assertTrue(picker.isShowing());
        ((WheelView) picker.findViewById(R.id.price_picker_picker)).setCurrentItem(index, false);
        assertTrue(picker.findViewById(R.id.price_picker_sure).performClick());
    }

    protected static void click(View root, int id) {
        assertTrue("clickable " + id, root.findViewById(id).performClick());
    }
}
