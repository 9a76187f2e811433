/*
 * Process-wide SQLiteOpenHelper for local.db, built lazily once from the application context; the
 * first open runs onCreate, which creates both tables in the same transaction the helper opens for
 * it.
 */
package pl.calnovik.numberblacklist.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhoneNumberDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "local.db";
    /**
     * volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * helper.
     */
    private static volatile PhoneNumberDBHelper sInstance;
    private Context mContext;

    /**
     * Only this constructor sets mContext, and getInstance always passes the application context,
     * so the helper does not hold on to an Activity.
     */
    private PhoneNumberDBHelper(Context ctx) {
        this(ctx, null);
        mContext = ctx;
    }

    private PhoneNumberDBHelper(Context ctx, SQLiteDatabase.CursorFactory factory) {
        super(ctx, DB_NAME, factory, DB_VERSION);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the helper exists, and the inner
     * check stops two threads that both saw null from creating two helpers.
     */
    public static PhoneNumberDBHelper getInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (PhoneNumberDBHelper.class) {
                if (sInstance == null) {
                    sInstance = new PhoneNumberDBHelper(ctx.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PhoneNumberEntry.createTables(db);
        BlockedHistoryNumberEntry.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void deleteDBFile() {
        // Closing first releases the open connection before the file is removed; the next
        // getReadableDatabase or getWritableDatabase call creates a new empty file and runs
        // onCreate again.
        close();
        mContext.deleteDatabase(DB_NAME);
    }
}
