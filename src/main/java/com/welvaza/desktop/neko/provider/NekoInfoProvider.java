/*
 * Serves one SQLite table of neko rows through the Android ContentProvider interface, at the
 * single path registered in URL_MATCHER. Any other URI makes query, insert, update and delete
 * throw IllegalArgumentException. Insert, update and delete call notifyChange on the URI, and
 * query registers its cursor for that URI, so observers see later changes. The nested
 * DatabaseHelper creates the table and handles version upgrades: it reads the rows into
 * TempNekoInfo holders, drops and recreates the table, then reinserts the rows with defaults for
 * the added columns. The static projectionMap is shared by query and both upgrade routines.
 */
package com.welvaza.desktop.neko.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NekoInfoProvider extends ContentProvider {

    private static final String TAG = "NEKO";

    private static final String DATABASE_NAME = "neko.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, and onUpgrade
     * handles only stored versions 1 and 2.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String TABLE_NAME = "neko";

    /**
     * Each public column name maps to itself. With this map set, the query builder allows only
     * these twelve names in a projection, and a null projection selects all of them.
     */
    private static HashMap<String, String> projectionMap;

    private static final UriMatcher URL_MATCHER;

    private static final int NEKO = 1;

    static {
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(
                NekoInfo.AUTHORITY,
                TABLE_NAME,
                NEKO);

        projectionMap = new HashMap<String, String>();
        projectionMap.put(NekoInfo.NekoInfoColumns._ID, NekoInfo.NekoInfoColumns._ID);
        projectionMap.put(NekoInfo.NekoInfoColumns.TYPE, NekoInfo.NekoInfoColumns.TYPE);
        projectionMap.put(NekoInfo.NekoInfoColumns.NAME, NekoInfo.NekoInfoColumns.NAME);
        projectionMap.put(NekoInfo.NekoInfoColumns.BIRTHDAY, NekoInfo.NekoInfoColumns.BIRTHDAY);
        projectionMap.put(NekoInfo.NekoInfoColumns.HUNGRY, NekoInfo.NekoInfoColumns.HUNGRY);
        projectionMap.put(NekoInfo.NekoInfoColumns.MOOD, NekoInfo.NekoInfoColumns.MOOD);
        projectionMap.put(NekoInfo.NekoInfoColumns.SHOW, NekoInfo.NekoInfoColumns.SHOW);
        projectionMap.put(NekoInfo.NekoInfoColumns.CLOCK, NekoInfo.NekoInfoColumns.CLOCK);
        projectionMap.put(NekoInfo.NekoInfoColumns.CLICK, NekoInfo.NekoInfoColumns.CLICK);
        projectionMap.put(NekoInfo.NekoInfoColumns.LEVEL, NekoInfo.NekoInfoColumns.LEVEL);
        projectionMap.put(NekoInfo.NekoInfoColumns.EXP, NekoInfo.NekoInfoColumns.EXP);
        projectionMap.put(NekoInfo.NekoInfoColumns.TOUCH, NekoInfo.NekoInfoColumns.TOUCH);

    }

    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the database; the file is created or opened on the
        // first getReadableDatabase or getWritableDatabase call. The check below is always true.
        dbHelper = new DatabaseHelper(getContext());
        return dbHelper != null;
    }

    @Override
    public String getType(Uri uri) {
        // The same directory MIME type is returned for every URI, matched or not.
        return "vnd.android.cursor.dir/vnd.com.welvaza.neko.db";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The database is opened before the URI is checked. A null selection deletes every row,
        // and observers are notified even when count is 0.
        SQLiteDatabase mdb = dbHelper.getWritableDatabase();
        switch (URL_MATCHER.match(uri)) {
        case NEKO:
            int count = mdb.delete(TABLE_NAME, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        default:
            throw new IllegalArgumentException("Unknown URL: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        // A null argument becomes an empty set, so the code below always has values to write.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        switch (URL_MATCHER.match(uri)) {
        case NEKO:
            SQLiteDatabase mdb = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on failure, so only a positive row id notifies
            // observers. The URI returned is the one passed in, without the new row id appended.
            long rowId = mdb.insert(TABLE_NAME, "null", values);
            if (rowId > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URL: " + uri);
        }
        // A failed insert reaches this line and reports the same message as an unmatched URI.
        throw new IllegalArgumentException("Unknown URL: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URL_MATCHER.match(uri)) {
        case NEKO:
            qb.setTables(TABLE_NAME);
            qb.setProjectionMap(projectionMap);
            // An empty sort string is passed as null, so no ORDER BY clause is added.
            String orderBy = TextUtils.isEmpty(sortOrder) ? null : sortOrder;
            SQLiteDatabase mdb = dbHelper.getReadableDatabase();
            Cursor cursor = qb.query(mdb, projection, selection, selectionArgs,
                    null, null, orderBy);
            // Registering the URI lets this cursor receive the notifyChange calls made by insert,
            // update and delete.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        default:
            throw new IllegalArgumentException("Unknown URL: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // As in delete, a null selection updates every row and observers are notified even when no
        // row changed.
        SQLiteDatabase mdb = dbHelper.getWritableDatabase();
        switch (URL_MATCHER.match(uri)) {
        case NEKO:
            int count = mdb.update(TABLE_NAME, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        default:
            throw new IllegalArgumentException("Unknown URL: " + uri);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds one CREATE TABLE statement. Because _ID is INTEGER PRIMARY KEY, SQLite
            // assigns the row ids on insert. NAME is TEXT and most other columns are INTEGER. The
            // upgrade routines call this again after dropping the old table.
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ");
            sql.append(TABLE_NAME);
            sql.append("(" + NekoInfo.NekoInfoColumns._ID
                    +  " INTEGER PRIMARY KEY,");
            sql.append(NekoInfo.NekoInfoColumns.TYPE
                    +  " TYPE,");
            sql.append(NekoInfo.NekoInfoColumns.NAME
                    + " TEXT,");
            sql.append(NekoInfo.NekoInfoColumns.BIRTHDAY
                    + " INTEGER,");
            sql.append(NekoInfo.NekoInfoColumns.HUNGRY
                    + " INTEGER,");
            sql.append(NekoInfo.NekoInfoColumns.MOOD
                    + " INTEGER,");
            sql.append(NekoInfo.NekoInfoColumns.SHOW
                    + " INTEGER,");
            sql.append(NekoInfo.NekoInfoColumns.CLOCK
                    + " INTEGER,");
            sql.append(NekoInfo.NekoInfoColumns.LEVEL
                    + " INTEGER,");
            sql.append(NekoInfo.NekoInfoColumns.EXP
                    + " INTEGER,");
            sql.append(NekoInfo.NekoInfoColumns.TOUCH
                    + " INTEGER,");
            sql.append(NekoInfo.NekoInfoColumns.CLICK
                    + " INTEGER");
            sql.append(");");
            db.execSQL(sql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Dispatches on the stored version only, and newVersion is not read. For example, a
            // database at version 2 runs upgrade2to3, and SQLiteOpenHelper then records version 3.
            // Any other old version leaves the table unchanged.
            switch (oldVersion) {
            case 1:
                upgrade1to3(db);
                break;
            case 2:
                upgrade2to3(db);
                break;
            default:
                break;
            }
        }

        /**
         * Keeps only the first row of the old table. It reads eight columns, rebuilds the table in
         * the current layout, and reinserts that row with CLICK false, LEVEL 0, EXP 0 and TOUCH
         * true.
         */
        private void upgrade1to3(SQLiteDatabase db) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(TABLE_NAME);
            qb.setProjectionMap(projectionMap);

            String[] projection = new String[] {
                    NekoInfo.NekoInfoColumns._ID,
                    NekoInfo.NekoInfoColumns.TYPE,
                    NekoInfo.NekoInfoColumns.NAME,
                    NekoInfo.NekoInfoColumns.BIRTHDAY,
                    NekoInfo.NekoInfoColumns.HUNGRY,
                    NekoInfo.NekoInfoColumns.MOOD,
                    NekoInfo.NekoInfoColumns.SHOW,
                    NekoInfo.NekoInfoColumns.CLOCK
            };

            TempNekoInfo neko = new TempNekoInfo();
            boolean found = false;
            // Cursor indices follow the projection array: 0 is _ID, which is not read, and 1
            // (TYPE) through 7 (CLOCK) fill the holder.
            Cursor cursor = qb.query(db, projection, null, null, null, null, null);
            try {
                // On an empty table nothing is read, and no row is inserted below.
                if (cursor.moveToFirst()) {
                    found = true;
                    neko.type = cursor.getString(1);
                    neko.name = cursor.getString(2);
                    neko.birthday = cursor.getLong(3);
                    neko.hungry = cursor.getInt(4);
                    neko.mood = cursor.getInt(5);
                    neko.show = cursor.getInt(6);
                    neko.visibleClock = cursor.getInt(7);
                }
            } catch (Exception e) {
                // keep whatever was read before the failure
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The old table is dropped only after the cursor is closed, and onCreate then creates
            // the current layout, which is left empty when no row was found.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
            if (!found) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(NekoInfo.NekoInfoColumns.NAME, neko.name);
            values.put(NekoInfo.NekoInfoColumns.TYPE, neko.type);
            values.put(NekoInfo.NekoInfoColumns.BIRTHDAY, neko.birthday);
            values.put(NekoInfo.NekoInfoColumns.HUNGRY, neko.hungry);
            values.put(NekoInfo.NekoInfoColumns.MOOD, neko.mood);
            values.put(NekoInfo.NekoInfoColumns.SHOW, neko.show);
            values.put(NekoInfo.NekoInfoColumns.CLOCK, neko.visibleClock);
            // The boolean is stored as the integer 0 in this INTEGER column, just as true below is
            // stored as 1.
            values.put(NekoInfo.NekoInfoColumns.CLICK, false);
            values.put(NekoInfo.NekoInfoColumns.LEVEL, 0);
            values.put(NekoInfo.NekoInfoColumns.EXP, 0);
            values.put(NekoInfo.NekoInfoColumns.TOUCH, true);
            // _ID is not put, so the surviving row receives a new id from SQLite.
            db.insert(TABLE_NAME, "null", values);
        }

        /**
         * Copies every row of the old table. It reads eleven columns, all but TOUCH, rebuilds the
         * table, and reinserts each row with its stored CLICK, LEVEL and EXP values and TOUCH set
         * to true.
         */
        private void upgrade2to3(SQLiteDatabase db) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(TABLE_NAME);
            qb.setProjectionMap(projectionMap);

            String[] projection = new String[] {
                    NekoInfo.NekoInfoColumns._ID,
                    NekoInfo.NekoInfoColumns.TYPE,
                    NekoInfo.NekoInfoColumns.NAME,
                    NekoInfo.NekoInfoColumns.BIRTHDAY,
                    NekoInfo.NekoInfoColumns.HUNGRY,
                    NekoInfo.NekoInfoColumns.MOOD,
                    NekoInfo.NekoInfoColumns.SHOW,
                    NekoInfo.NekoInfoColumns.CLOCK,
                    NekoInfo.NekoInfoColumns.CLICK,
                    NekoInfo.NekoInfoColumns.LEVEL,
                    NekoInfo.NekoInfoColumns.EXP
            };

            List<TempNekoInfo> nekos = new ArrayList<TempNekoInfo>();
            Cursor cursor = qb.query(db, projection, null, null, null, null, null);
            try {
                // On an empty table moveToFirst returns false, the list stays empty, and only the
                // new empty table is created below.
                if (cursor.moveToFirst()) {
                    do {
                        TempNekoInfo neko = new TempNekoInfo();
                        neko.type = cursor.getString(1);
                        neko.name = cursor.getString(2);
                        neko.birthday = cursor.getLong(3);
                        neko.hungry = cursor.getInt(4);
                        neko.mood = cursor.getInt(5);
                        neko.show = cursor.getInt(6);
                        neko.visibleClock = cursor.getInt(7);
                        neko.click = cursor.getInt(8);
                        neko.level = cursor.getInt(9);
                        neko.exp = cursor.getInt(10);
                        nekos.add(neko);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // keep the rows read before the failure
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);

            // Rows are reinserted in the order they were read, without _ID, so SQLite gives each
            // one a fresh row id.
            for (int i = 0; i < nekos.size(); i++) {
                TempNekoInfo neko = nekos.get(i);
                ContentValues values = new ContentValues();
                values.put(NekoInfo.NekoInfoColumns.NAME, neko.name);
                values.put(NekoInfo.NekoInfoColumns.TYPE, neko.type);
                values.put(NekoInfo.NekoInfoColumns.BIRTHDAY, neko.birthday);
                values.put(NekoInfo.NekoInfoColumns.HUNGRY, neko.hungry);
                values.put(NekoInfo.NekoInfoColumns.MOOD, neko.mood);
                values.put(NekoInfo.NekoInfoColumns.SHOW, neko.show);
                values.put(NekoInfo.NekoInfoColumns.CLOCK, neko.visibleClock);
                values.put(NekoInfo.NekoInfoColumns.CLICK, neko.click);
                values.put(NekoInfo.NekoInfoColumns.LEVEL, neko.level);
                values.put(NekoInfo.NekoInfoColumns.EXP, neko.exp);
                values.put(NekoInfo.NekoInfoColumns.TOUCH, true);
                db.insert(TABLE_NAME, "null", values);
            }
        }

    }

    /**
     * Holds one row's values between reading the old table and inserting into the new one.
     * birthday is read as a long, type and name as strings, and the rest as ints.
     */
    private static class TempNekoInfo {

        private String type;

        private String name;

        private long birthday;

        private int hungry;

        private int mood;

        private int show;

        private int visibleClock;

        private int click;

        private int level;

        private int exp;

    }

}
