/*
 * Cursor factory that writes each executed SQLite query to the log through KTHelper and then
 * returns a plain SQLiteCursor. MySQLiteHelper passes it to SQLiteOpenHelper, so every query made
 * through that helper shows up in the log.
 */
package hu.drabezo.kreszteszt.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import hu.drabezo.kreszteszt.utils.KTHelper;

public class MyCursorFactory implements SQLiteDatabase.CursorFactory {
    private static final String TAG = "MyCursorFactory";

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        KTHelper.log(TAG, query.toString()); // VÉGREHAJTOTT QUERY KIÍRATÁSA, HOGYLETTRE DEBUGOLHATUNK!
        // The cursor is the standard one, so logging leaves query results unchanged.
        return new SQLiteCursor(masterQuery, editTable, query);
    }

}
