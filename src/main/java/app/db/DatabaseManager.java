/*
 * Holds one process-wide DatabaseHelper and reference-counts opens of its single writable
 * database. initializeInstance must run before getInstance, which throws otherwise. Each
 * openDatabase must be paired with one closeDatabase, and the database closes only when the count
 * returns to zero.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private AtomicInteger openCount = new AtomicInteger();

    private static DatabaseManager instance;
    private static DatabaseHelper dbHelper;
    public SQLiteDatabase mDB;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                                            " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * Returns true only on the first call. Later calls keep the original helper and ignore their
     * context.
     */
    public static synchronized boolean initializeInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager();
            dbHelper = new DatabaseHelper(context);
            return true;
        }
        return false;
    }

    /**
     * An unbalanced extra close drives the count below zero, and later opens then never reach 1 to
     * reopen.
     */
    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) mDB.close();
    }/* db close */
    /**
     * Only the first open, taking the count from 0 to 1, calls getWritableDatabase, which may run
     * onCreate or onUpgrade. Nested opens reuse the same mDB.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) mDB = dbHelper.getWritableDatabase();
        return mDB;
    }/* db open */
}
