package hu.drabezo.kreszteszt.database;

import android.database.sqlite.SQLiteDatabase;

import hu.drabezo.kreszteszt.utils.AppContext;

/**
 * Process-wide owner of the one MySQLiteHelper, so the bundled database is copied from assets
 * only once per process.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    private final MySQLiteHelper helper;

    private DatabaseManager() {
        helper = new MySQLiteHelper(AppContext.getContext());
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getReadableDatabase();
    }
}
