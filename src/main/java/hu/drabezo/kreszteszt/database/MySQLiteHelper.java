/*
 * Opens a read-from-asset SQLite database. Each construction copies the bundled asset kerekpar.db
 * over the file in the app's databases directory before SQLiteOpenHelper opens anything. onCreate
 * and onUpgrade are empty, so the schema and data come only from the copied file.
 */
package hu.drabezo.kreszteszt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import hu.drabezo.kreszteszt.utils.AppContext;
import hu.drabezo.kreszteszt.utils.KTHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MySQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "MySQLiteHelper";
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "kerekpar.db";

    private static SQLiteDatabase.CursorFactory cursorFactory = new MyCursorFactory();

    /**
     * Built once, when the class loads, from the application data directory.
     * AppContext.getContext() must already return a Context by then, or class initialisation
     * fails.
     */
    private static String DATABASE_FILE_PATH = AppContext.getContext().getApplicationInfo().dataDir + File.separator + "databases";

    private final Context context;

    public MySQLiteHelper(Context context) {
        // The copy runs in the constructor, and SQLiteOpenHelper opens the file lazily, so the
        // first open already sees the copied file. FileOutputStream truncates the target, so every
        // new helper replaces the database file with the asset's contents.
        super(context, DATABASE_FILE_PATH + File.separator + DATABASE_NAME, cursorFactory, DATABASE_VERSION);
        this.context = context;
        createDbFromFile();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createDbFromFile() {
        KTHelper.log(TAG, "ADATBÁZIS LÉTREHOZÁSA");
        try {
            copyDataBase();
        } catch (IOException e) {
            // The checked IOException becomes an unchecked Error, so the failure propagates out of
            // the constructor.
            throw new Error("Error copying database");
        }
    }

    private void copyDataBase() throws IOException {
        KTHelper.log(TAG, "ADATBÁZIS FÁJL MÁSOLÁSA");
        File dbDir = new File(DATABASE_FILE_PATH);
        // mkdir creates only the last directory level, so this succeeds only if the data directory
        // itself exists.
        if(!(dbDir.exists() || dbDir.mkdir())){
            Toast.makeText(context, "HIBA! Nem lehet mappát létrehozni.", Toast.LENGTH_SHORT).show();
            throw new IOException("HIBA! Nem lehet mappát létrehozni.");
        }

        InputStream inputStream = context.getAssets().open(DATABASE_NAME);
        String dbFilePath = DATABASE_FILE_PATH + File.separator + DATABASE_NAME;

        OutputStream outputStream = new FileOutputStream(dbFilePath);

        byte []buffer = new byte[1024];

        int length;

        // read returns -1 at the end of the stream, which ends the loop. Each pass writes only the
        // bytes actually read.
        while ((length = inputStream.read(buffer)) > 0)
            outputStream.write(buffer, 0, length);

        outputStream.flush();
        outputStream.close();
        inputStream.close();
        KTHelper.log(TAG, "ADATBÁZIS FÁJL MÁSOLÁSA BEFEJEZVE");
    }

}
