/*
 * Defines the blocked_history table, with one row per number keyed by _ID holding a count and a
 * last-update time, and the statement that creates it.
 */
package pl.calnovik.numberblacklist.utils.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class BlockedHistoryNumberEntry implements BaseColumns {

    public static final String TABLE_NAME_REGISTER = "blocked_history";

    public static final String COL_COUNT = "cont";
    public static final String COL_LAST_UPDATE = "lastUpdate";

    private BlockedHistoryNumberEntry() {
    }

    /**
     * Called from PhoneNumberDBHelper.onCreate on a new database; without IF NOT EXISTS, this
     * CREATE TABLE throws if the table already exists.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + BlockedHistoryNumberEntry.TABLE_NAME_REGISTER
                + " (" +
                _ID + " INTEGER PRIMARY KEY , " +
                COL_COUNT + " INTEGER , " +
                COL_LAST_UPDATE + " INTEGER " +
                ");");
    }
}
