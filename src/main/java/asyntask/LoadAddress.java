package asyntask;

import android.database.Cursor;
import android.os.AsyncTask;

import base.BaseApplication;

import entity.AddressEntity;

import java.util.ArrayList;

/**
 * 加载地址信息
 */
public abstract class LoadAddress extends AsyncTask<Void, Integer, ArrayList<AddressEntity>> {

    @Override
    protected ArrayList<AddressEntity> doInBackground(Void... params) {
        ArrayList<AddressEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Any exception ends the loop; the rows read so far are still returned, and
            // onException runs on the background thread. The cursor is closed either way.
            cursor = BaseApplication.getApp().getDatabase().getReadableDatabase().query("administration_data", new String[]{"code", "codeName"}, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                AddressEntity address = new AddressEntity();
                // Keeps only digits, signs and dots before parsing, e.g. "110000 " becomes 110000.
                address.setCode(Integer.parseInt(cursor.getString(0).replaceAll("[^-+.\\d]", "")));
                address.setName(cursor.getString(1).trim());
                list.add(address);
            }
        } catch (Exception e) {
            onException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    protected void onException(Exception e) {

    }
}
