/*
 * Defines the user_phones table, keyed by the phone number in _ID with an integer action type and
 * a text name, and the statement that creates it.
 */
package pl.calnovik.numberblacklist.utils.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class PhoneNumberEntry implements BaseColumns {

    public static final String TABLE_NAME_USER_BLOCKED = "user_phones";

    public static final String COL_NAME = "name";
    public static final String COL_ACTION_TYPE = "action_type";

    private PhoneNumberEntry() {
    }

    /**
     * Runs only from PhoneNumberDBHelper.onCreate; _ID as INTEGER PRIMARY KEY makes the number the
     * row id, which is why inserts return the number itself.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + PhoneNumberEntry.TABLE_NAME_USER_BLOCKED
                + " (" +
                _ID + " INTEGER PRIMARY KEY , " +
                COL_ACTION_TYPE + " INTEGER , " +
                COL_NAME + " TEXT " +
                ");");
    }
}
