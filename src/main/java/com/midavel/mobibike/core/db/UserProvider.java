package com.midavel.mobibike.core.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the signed-in user (content://com.midavel.mobibikeProvider/user) in one SQLite table.
 * The columns are the ones User.saveToLocal writes.
 */
public class UserProvider extends ContentProvider {

    private static final String DB_NAME = "mobibike.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_USER = "user";

    private DbHelper mDbHelper;

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_USER + " ("
                    + "id INTEGER,"
                    + "phone_number TEXT,"
                    + "password TEXT,"
                    + "name TEXT,"
                    + "idcard_number TEXT,"
                    + "avatar TEXT,"
                    + "nickname TEXT,"
                    + "invitation_code TEXT,"
                    + "referee_invitation_code TEXT,"
                    + "registration_state INTEGER,"
                    + "balance REAL,"
                    + "bond REAL,"
                    + "bond_outtradeno TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        return db.query(TABLE_USER, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.midavel.mobibike.user";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long rowId = db.insert(TABLE_USER, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = db.delete(TABLE_USER, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Rows are only ever replaced (delete then insert), so nothing updates in place.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
