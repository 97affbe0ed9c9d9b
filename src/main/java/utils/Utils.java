/*
 * Static helpers shared by the app: a JSON request builder, dp and screen size conversion, phone
 * checks and masking, date parsing and formatting, and camera, gallery and image compression.
 * Every date helper goes through the private toMillis and format pair, so each accepts both
 * millisecond strings and yyyy-MM-dd style text. Empty input gives "" or 0. Image files go into a
 * cache folder that imageDir creates on demand. handleImg chains compressImgBySize and
 * writeBitmapToFile and falls back to the input path when either step fails.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import base.BaseApplication;

/**
 * 工具类
 */
public class Utils {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix makes the product a long.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;
    /**
     * Index 0 is Monday and index 6 is Sunday. getYearMonthDayWeekInChinese and convertCWTODW both
     * depend on this order.
     */
    private static final String WEEKDAYS = "一二三四五六日";

    /**
     * 拼装请求的JSON字符串，值为null时发送空字符串
     */
    public static final class KeyValueAppender {
        /**
         * One JSONObject per appender. Appending the same key again replaces the earlier value,
         * because put overwrites.
         */
        private final JSONObject json = new JSONObject();

        public static KeyValueAppender build(String key, String value) {
            return new KeyValueAppender().append(key, value);
        }

        public KeyValueAppender append(String key, String value) {
            try {
                // Any JSONException from put is rethrown unchecked, so chained append calls need
                // no try block.
                json.put(key, value == null ? "" : value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        /**
         * Can be called more than once, and each call serializes the current contents. Example:
         * build("a", null).done() gives {"a":""}.
         */
        public String done() {
            return json.toString();
        }
    }

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel. Example: 10 dp at density 1.5 gives 15 px, and 1 dp at
        // density 2.75 gives 3 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2Px(Context context, int dp) {
        // Delegates to dip2px, so both names give the same result for the same dp.
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 11位的大陆手机号
     */
    public static boolean isPhoneMatched(String phone) {
        // Eleven digits: a 1, then a digit from 3 to 9, then nine more digits. matches needs the
        // whole string to fit, so surrounding spaces fail. Example: 13800138000 passes, while
        // 12345678901 fails at the second digit.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 隐藏手机号中间四位
     */
    public static String hidePhone(String phone) {
        // Null comes back as "" and text shorter than 11 characters comes back unmasked. Longer
        // text keeps everything from index 7 on. Example: 13800138000 becomes 138****8000.
        if (phone == null || phone.length() < 11) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static void call(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * 今天零点的毫秒数
     */
    public static long getTodayInMillies() {
        // Uses the device's default time zone, so the result is local midnight, not UTC midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 毫秒数转为 yyyy-MM-dd
     */
    public static String getTime(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /**
     * 毫秒数(或日期)的字符串转为 yyyy-MM-dd
     */
    public static String getTime(String time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * yyyy-MM-dd 转为毫秒数
     */
    public static long getTimeInMillies(String date) {
        // Returns 0 for empty or unparseable input instead of throwing.
        return toMillis(date);
    }

    public static String getTimeToMin(String time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String getOurMinute(String time) {
        return format("HH:mm", time);
    }

    public static String getMonthDateDay(String time) {
        return format("MM月dd日", time);
    }

    /**
     * {年, 月, 日, 星期(一至日)}
     */
    public static String[] getYearMonthDayWeekInChinese(String time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(toMillis(time));
        // Calendar numbers Sunday 1 through Saturday 7. Adding 5 and taking mod 7 maps Monday to 0
        // and Sunday to 6. Example: Sunday gives (1+5)%7 = 6, the character 日, and Monday gives
        // (2+5)%7 = 0, the character 一.
        int week = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // All four parts come from one Calendar value. Empty or unparseable input gives 0, so the
        // result is the date of millisecond 0 in local time rather than empty strings.
        return new String[]{format("yyyy", c.getTimeInMillis()), format("MM", c.getTimeInMillis()),
                format("dd", c.getTimeInMillis()), String.valueOf(WEEKDAYS.charAt(week))};
    }

    /**
     * 中文的星期转为数字，如 "一,三,日" 转为 "1,3,7"
     */
    public static String convertCWTODW(String weekdays) {
        if (TextUtils.isEmpty(weekdays)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each comma-separated token is trimmed and looked up in WEEKDAYS, and a match appends its
        // index plus one. Example: "一, 三,x,日" gives "1,3,7"; x is skipped and adds no separator.
        for (String day : weekdays.split(",")) {
            int i = WEEKDAYS.indexOf(day.trim());
            if (i >= 0) {
                sb.append(sb.length() > 0 ? "," : "").append(i + 1);
            }
        }
        return sb.toString();
    }

    public static String remainOneDecimail(float value) {
        // Locale.US forces a dot as the decimal mark whatever the device language is. Example:
        // 3.14f gives "3.1".
        return String.format(Locale.US, "%.1f", value);
    }

    private static String format(String pattern, long millis) {
        // SimpleDateFormat is not thread-safe, so a fresh one per call avoids sharing. It formats
        // in the default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static String format(String pattern, String time) {
        // Empty input gives "" rather than formatting millisecond 0. Non-empty text that fails to
        // parse still formats millisecond 0.
        return TextUtils.isEmpty(time) ? "" : format(pattern, toMillis(time));
    }

    /**
     * 毫秒数的字符串，或 yyyy-MM-dd[ HH:mm[:ss]] 格式的日期
     */
    private static long toMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        // A plain millisecond string is taken as is; anything with a non-digit falls through to
        // the date patterns.
        if (TextUtils.isDigitsOnly(time)) {
            return Long.parseLong(time);
        }
        // The longest pattern comes first because parse accepts a matching prefix. If yyyy-MM-dd
        // were tried first, it would accept text that has a time and silently drop the time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
            } catch (ParseException e) {
                // 尝试下一个格式
            }
        }
        // When no pattern matches, 0 is returned, so callers see millisecond 0 rather than an
        // error.
        return 0;
    }

    /**
     * 打开相机拍照，返回照片将写入的文件路径
     */
    public static String openCamera(Activity activity, int requestCode) {
        // The file is named by the current millisecond inside the cache images folder. The caller
        // must keep the returned path, because the camera writes the photo there instead of
        // handing it back.
        File file = new File(imageDir(), System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", with paths that cover the cache images folder. Otherwise getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content URI it receives.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return file.getAbsolutePath();
    }

    /**
     * 从相册选择图片
     */
    public static void openGallary(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选中图片的文件路径，失败时返回null
     */
    public static String getUrlPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path, so no provider query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the provider for the DATA column. When the cursor is null, has no row, or the value
        // is empty, the method goes on to copy the content.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // 没有文件路径时复制一份
        File file = new File(imageDir(), System.currentTimeMillis() + ".jpg");
        // try-with-resources closes both streams. Any IOException, including a source that cannot
        // be opened, returns null.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop. A null stream ends it at
            // once.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 压缩图片后写入新文件，返回新文件路径；无法解码时返回原路径
     */
    public static String handleImg(String path) {
        // Decodes at a reduced sample scaled to the 720×1280 target first. If decoding gives null,
        // the original path comes back, so the caller gets a path either way.
        Bitmap bitmap = compressImgBySize(path, 720, 1280);
        if (bitmap == null) {
            return path;
        }
        // Named by the current millisecond inside the cache images folder. A failed write also
        // falls back to the input path.
        String compressed = writeBitmapToFile(bitmap, String.valueOf(System.currentTimeMillis()));
        return compressed == null ? path : compressed;
    }

    /**
     * 按尺寸缩小解码图片
     */
    public static Bitmap compressImgBySize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again still leaves both sides at or above the target.
        // Example: 4000×3000 against 720×1280: 2000≥720 and 1500≥1280 gives 2; then 1000≥720 but
        // 750<1280 stops, so the result is about 2000×1500.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The loop only ever produces powers of two, and the second pass decodes the pixels at
        // that sample.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把图片写成jpg文件，返回其路径，失败时返回null
     */
    public static String writeBitmapToFile(Bitmap bitmap, String fileName) {
        File file = new File(imageDir(), fileName + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes JPEG at quality 85 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static File imageDir() {
        // Lives under the app cache directory, which the system may clear, so these images are
        // temporary. mkdirs does no harm when the folder already exists.
        File dir = new File(BaseApplication.getApp().getCacheDir(), "images");
        dir.mkdirs();
        return dir;
    }
}
