/*
 * Opens an SQLite database and, the first time the database is created, fills it by running an SQL
 * script from the app assets one statement at a time. Version upgrades do nothing.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DataBaseHelper extends SQLiteOpenHelper {

	private Context context;
	public static final int VERSION = 1;
	
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
		this.context = context;
	}
	
	
	public DataBaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DataBaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		executeAssetsSQL(db, "administration_data.sql");
	}

	/**
	 * Empty, so raising the version leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	/**
	 * Joins asset lines with no separator until a line ends with a semicolon, then executes the
	 * joined text. For example, 'CREATE TABLE t' followed by '(id INTEGER);' runs as 'CREATE TABLE
	 * t(id INTEGER);'. Text after the last semicolon is never run.
	 */
	private void executeAssetsSQL(SQLiteDatabase db,String schemaName) {
		BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(schemaName)));
            String line;
            String buffer = "";
            while ((line = reader.readLine()) != null) {
                buffer += line;
                if (line.trim().endsWith(";")) {
                    db.execSQL(buffer);
                    buffer = "";
                }
            }
        } catch (IOException e) {
        	System.err.println("-----------数据库读写出错");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                	System.err.println("-----------数据库读写流关闭出错");
                }
            }
        }
	}
}
