/*
 * Wraps one app-private SharedPreferences file with typed getters and setters for feature
 * switches, the overlay position, blocking statistics and the state of the last call. Each feature
 * switch has a Context overload that opens the file and a SharedPreferences overload that only
 * reads it, so a caller already holding the preferences can skip reopening them. Every read passes
 * a default that is returned until the key is first written. Every write takes a fresh editor and
 * commits it synchronously, so the value is stored before the setter returns, and the boolean
 * setters report whether that commit succeeded. Last-offhook times are kept under one key per
 * number, built by appending the number to a fixed prefix.
 */
package pl.calnovik.numberblacklist.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

@SuppressLint("CommitPrefEdits")
public abstract class PreferencesHelper {

    public static final String PREF_NAME = "pl.calnovik.numberblacklist.data";
    /**
     * Sentinel returned by getOverlayY when no position has been saved; callers compare against it
     * rather than against a real coordinate.
     */
    public static final int NOT_SET = -1;

    /**
     * Each switch key is paired with the default its getter returns until the matching setter
     * writes it: call blocking, the app switch and the overlay start on, and the other switches
     * start off.
     */
    private static final String PREF_CALL_BLOCK_ACTIVE = "settings_call_block";
    private static final boolean DEFAULT_BLOCK = true;

    private static final String PREF_APP_ACTIVE = "settings_app_switch";
    private static final boolean DEFAULT_APP = true;

    private static final String PREF_CALL_UNLISTED_BLOCK_ACTIVE = "settings_call_unlisted_block";
    private static final boolean DEFAULT_BLOCK_UNLISTED = false;

    private static final String PREF_IGNORE_CALLED_BEFORE_ACTIVE = "dont_block_called_before";
    private static final boolean DEFAULT_IGNORE_CALLED = false;

    private static final String PREF_DONT_BLOCK_CONTACTS_ACTIVE = "dont_block_contacts";
    private static final boolean DEFAULT_IGNORE_CONTACTS = false;

    private static final String PREF_SHOW_OVERLAY_ACTIVE = "settings_show_overlay";
    private static final boolean DEFAULT_OVERLAY = true;

    private static final String PREF_CLEAR_CALL_LOG_ACTIVE = "clear_call_log";
    private static final boolean DEFAULT_CLEAR_CALL_LOG = false;

    /**
     * No default constant of its own; getOverlayY falls back to NOT_SET.
     */
    private static final String PREF_OVERLAY_Y = "overlay_y";

    private static final String PREF_STATS_UNIX_LAST_BLOCKED = "stats_unix_last_blocked";
    private static final String PREF_STATS_TOTAL_BLOCKED = "stats_total_blocked";

    /**
     * These keys hold call-tracking state rather than user settings; PREF_LAST_OFFHOOK_TIME is
     * only a prefix, completed per number by getLastOffhookTimeName.
     */
    private static final String PREF_FIRST_RUN = "first_run";
    private static final String PREF_LAST_TELEPHONE_STATE = "last_telephone_state";
    private static final String PREF_WAS_RINGING = "was_ringing";
    private static final String PREF_LAST_NUMBER = "last_incoming_number";
    private static final String PREF_LAST_OFFHOOK_TIME = "last_offhook_time";

    private PreferencesHelper() {
    }

    /**
     * Each call returns a new editor, and its puts are only stored once commit or apply is called
     * on it, so several values can be chained on one editor and written together.
     */
    public static SharedPreferences.Editor getPrefEditor(Context ctx) {
        final SharedPreferences pref = getPref(ctx);
        return pref.edit();
    }

    public static SharedPreferences getPref(Context ctx) {
        // MODE_PRIVATE keeps the file readable only by this app; every accessor here goes through
        // this one file name.
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isApplicationActive(Context ctx) {
        return isApplicationActive(getPref(ctx));
    }

    public static boolean isApplicationActive(SharedPreferences pref) {
        return pref.getBoolean(PREF_APP_ACTIVE, DEFAULT_APP);
    }

    /**
     * commit returns true only when the new value reached storage, so a false result means the
     * switch keeps its old value on disk.
     */
    public static boolean setApplicationActive(Context ctx, boolean active) {
        return getPrefEditor(ctx).putBoolean(PREF_APP_ACTIVE, active).commit();
    }

    public static boolean isOverlayActive(Context ctx) {
        return isOverlayActive(getPref(ctx));
    }

    public static boolean isOverlayActive(SharedPreferences pref) {
        return pref.getBoolean(PREF_SHOW_OVERLAY_ACTIVE, DEFAULT_OVERLAY);
    }

    public static boolean setOverlayActive(Context ctx, boolean active) {
        return getPrefEditor(ctx).putBoolean(PREF_SHOW_OVERLAY_ACTIVE, active).commit();
    }

    public static boolean isBlockingCallsActive(Context ctx) {
        return isBlockingCallsActive(getPref(ctx));
    }

    public static boolean isBlockingCallsActive(SharedPreferences pref) {
        return pref.getBoolean(PREF_CALL_BLOCK_ACTIVE, DEFAULT_BLOCK);
    }

    public static boolean setBlockingCallsActive(Context ctx, boolean active) {
        return getPrefEditor(ctx).putBoolean(PREF_CALL_BLOCK_ACTIVE, active).commit();
    }

    public static boolean isBlockingUnlistedCallsActive(Context ctx) {
        return isBlockingUnlistedCallsActive(getPref(ctx));
    }

    public static boolean isBlockingUnlistedCallsActive(SharedPreferences pref) {
        return pref.getBoolean(PREF_CALL_UNLISTED_BLOCK_ACTIVE, DEFAULT_BLOCK_UNLISTED);
    }

    public static boolean setBlockingUnlistedCallsActive(Context ctx, boolean active) {
        return getPrefEditor(ctx).putBoolean(PREF_CALL_UNLISTED_BLOCK_ACTIVE, active).commit();
    }

    public static boolean isIgnoreFromContactsActive(Context ctx) {
        return isIgnoreFromContactsActive(getPref(ctx));
    }

    public static boolean isIgnoreFromContactsActive(SharedPreferences pref) {
        return pref.getBoolean(PREF_DONT_BLOCK_CONTACTS_ACTIVE, DEFAULT_IGNORE_CONTACTS);
    }

    public static boolean setIgnoreFromContactsActive(Context ctx, boolean active) {
        return getPrefEditor(ctx).putBoolean(PREF_DONT_BLOCK_CONTACTS_ACTIVE, active).commit();
    }

    public static boolean isIgnoreCalledBeforeActive(Context ctx) {
        return isIgnoreCalledBeforeActive(getPref(ctx));
    }

    public static boolean isIgnoreCalledBeforeActive(SharedPreferences pref) {
        return pref.getBoolean(PREF_IGNORE_CALLED_BEFORE_ACTIVE, DEFAULT_IGNORE_CALLED);
    }

    public static boolean setIgnoreCalledBeforeActive(Context ctx, boolean active) {
        return getPrefEditor(ctx).putBoolean(PREF_IGNORE_CALLED_BEFORE_ACTIVE, active).commit();
    }

    public static boolean isClearCallLogActive(Context ctx) {
        return isClearCallLogActive(getPref(ctx));
    }

    public static boolean isClearCallLogActive(SharedPreferences pref) {
        return pref.getBoolean(PREF_CLEAR_CALL_LOG_ACTIVE, DEFAULT_CLEAR_CALL_LOG);
    }

    public static boolean setClearCallLogActive(Context ctx, boolean active) {
        return getPrefEditor(ctx).putBoolean(PREF_CLEAR_CALL_LOG_ACTIVE, active).commit();
    }

    public static long getLastBlocked(Context ctx) {
        // Returns -1 when no block has been recorded yet; the value is otherwise whatever
        // setLastBlocked last stored.
        return getPref(ctx).getLong(PREF_STATS_UNIX_LAST_BLOCKED, -1);
    }

    public static void setLastBlocked(Context ctx, long unix) {
        getPrefEditor(ctx).putLong(PREF_STATS_UNIX_LAST_BLOCKED, unix).commit();
    }

    public static int getOverlayY(Context ctx) {
        // Returns NOT_SET (-1) until setOverlayY has stored a position.
        return getPref(ctx).getInt(PREF_OVERLAY_Y, NOT_SET);
    }

    public static void setOverlayY(Context ctx, int locY) {
        getPrefEditor(ctx).putInt(PREF_OVERLAY_Y, locY).commit();
    }

    public static long getTotalBlocked(Context ctx) {
        return getPref(ctx).getLong(PREF_STATS_TOTAL_BLOCKED, 0);
    }

    public static void setTotalBlocked(Context ctx, long blocked) {
        getPrefEditor(ctx).putLong(PREF_STATS_TOTAL_BLOCKED, blocked).commit();
    }

    /**
     * Reads the stored total, which is 0 if never set, and writes it back plus one: a stored 41
     * becomes 42. The read and the write are two separate calls with no lock around them.
     */
    public static void increaseTotalBlocked(Context ctx) {
        final long blocked = getTotalBlocked(ctx) + 1;
        setTotalBlocked(ctx, blocked);
    }

    public static boolean isFirstRun(Context ctx) {
        // Defaults to true, so a fresh install reports a first run until setFirstRun(false) is
        // called.
        return getPref(ctx).getBoolean(PREF_FIRST_RUN, true);
    }

    public static void setFirstRun(Context ctx, boolean isFirst) {
        getPrefEditor(ctx).putBoolean(PREF_FIRST_RUN, isFirst).commit();
    }

    public static String getLastTelephoneState(Context ctx) {
        // Falls back to TelephonyManager.EXTRA_STATE_IDLE, so before any state is recorded the
        // previous call state reads as idle.
        return getPref(ctx).getString(PREF_LAST_TELEPHONE_STATE, TelephonyManager.EXTRA_STATE_IDLE);
    }

    public static void setLastTelephoneState(Context ctx, String state) {
        getPrefEditor(ctx).putString(PREF_LAST_TELEPHONE_STATE, state).commit();
    }

    public static boolean getWasRinging(Context ctx) {
        return getPref(ctx).getBoolean(PREF_WAS_RINGING, false);
    }

    public static void setWasRinging(Context ctx, boolean wasRinging) {
        getPrefEditor(ctx).putBoolean(PREF_WAS_RINGING, wasRinging).commit();
    }

    public static String getLastNumber(Context ctx) {
        // Returns the string "-1" when no number has been stored.
        return getPref(ctx).getString(PREF_LAST_NUMBER, "-1");
    }

    public static void setLastNumber(Context ctx, String number) {
        getPrefEditor(ctx).putString(PREF_LAST_NUMBER, number).commit();
    }

    public static long getLastOffhookTime(Context ctx, String e164Number) {
        // Returns 0 when no time has been recorded for this number or after removeLastOffhookTime
        // has dropped it.
        return getPref(ctx).getLong(getLastOffhookTimeName(e164Number), 0);
    }

    public static void setLastOffhookTime(Context ctx, String e164Number, long unixTimeMs) {
        getPrefEditor(ctx).putLong(getLastOffhookTimeName(e164Number), unixTimeMs).commit();
    }

    public static void removeLastOffhookTime(Context ctx, String e164Number) {
        // Removes the per-number key entirely, so a later getLastOffhookTime returns 0 again.
        getPrefEditor(ctx).remove(getLastOffhookTimeName(e164Number)).commit();
    }

    private static String getLastOffhookTimeName(String number) {
        // Key is the prefix followed by the number with no separator; for example, number "123"
        // gives "last_offhook_time123". Distinct numbers therefore always get distinct keys.
        return PREF_LAST_OFFHOOK_TIME + number;
    }
}
