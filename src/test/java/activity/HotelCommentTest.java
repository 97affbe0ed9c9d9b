/*
 * Drives the hotel comment page in Robolectric. Synthetic touches on the star strip set the score
 * text, and the image slots are filled from a gallery result and emptied again. The page is built
 * directly and the test waits until the stars have a width. It then taps at fractions of that
 * width, so the expected scores depend on how the page maps an x position to a score.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sinata.smarttravelprovider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import support.AppTestCase;

public class HotelCommentTest extends AppTestCase {

    /**
     * Sends a down and an up 50 ms apart at the same x and at y 5, so the view sees a tap rather
     * than a drag. The x may lie past the view's width.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void tappingTheStarsSetsTheScoreAndAGalleryImageCanBeAddedAndRemoved() throws Exception {
        HotelCommentPage page = Robolectric.buildActivity(HotelCommentPage.class).setup().get();
        View stars = page.findViewById(R.id.rating_stars_container);
        TextView score = page.findViewById(R.id.rating_score);
        // Taps are placed as fractions of the width, which stays 0 until layout has run.
        waitFor("stars laid out", () -> stars.getWidth() > 0);
        // A tap at 0.7 of the width must read 3.5. A tap at 1.2 of the width, beyond the strip's
        // right edge, must give the full 5.0.
        tap(stars, stars.getWidth() * 0.7f);
        assertEquals("3.5分", score.getText().toString());
        tap(stars, stars.getWidth() * 1.2f);
        assertEquals("5.0分", score.getText().toString());

        ViewGroup slots = page.findViewById(R.id.add_img_container);
        View first = slots.getChildAt(0), second = slots.getChildAt(1);
        first.findViewById(R.id.add_img).performClick();
        // The chooser's second option starts an activity for result. The test reads that intent
        // back to check ACTION_PICK and to answer it.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_image_selection_02).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40x30 PNG is written to the cache dir, so the picked Uri points at decodable
        // image data.
        File photo = new File(page.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering RESULT_OK with the file Uri fills the first slot. Its delete button shows,
        // its hint hides, and the second slot's hint appears.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.delete_img).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.add_img_hint).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.add_img_hint).getVisibility());

        // Deleting reverses this: the first slot is empty again and the second slot's hint hides.
        first.findViewById(R.id.delete_img).performClick();
        assertEquals(View.INVISIBLE, first.findViewById(R.id.delete_img).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.add_img_hint).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.add_img_hint).getVisibility());
    }
}
