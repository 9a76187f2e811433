/*
 * Represents a listed phone number with an optional name and an action type, an int whose bit 0
 * turns on notifying and bit 1 turns on blocking. Bit reads go through the binary-string form of
 * the action type. Bit writes add or subtract a power of two only when the bit actually changes,
 * and they report whether the value changed.
 */
package pl.calnovik.numberblacklist.data;

import android.database.Cursor;

import java.io.Serializable;

import pl.calnovik.numberblacklist.utils.db.PhoneNumberEntry;

import timber.log.Timber;

public class PhoneNumber implements Serializable {

    /*
     * action type is a bit field: bit 0 - notify, bit 1 - block
     * */

    public static final int ACTION_NOTIFY_BIT = 0;
    public static final int ACTION_BLOCK_BIT = 1;

    public static final int ACTION_DISABLED = 0;
    /**
     * ACTION_ENABLED is the digit a set bit shows in the binary string, and getActionByBit
     * compares against it.
     */
    public static final int ACTION_ENABLED = 1;

    public static final int ACTION_DEFAULT = ACTION_DISABLED;

    public static final long NUMBER_UNLISTED = -1;

    /*
     * should be stored as long in sqlite
     * */
    private final long mNumber;

    /*
     * should be stored as int in sqlite
     * */
    private int mActionType;

    private String mName;

    public PhoneNumber(long number, int actionType, String name) {
        mNumber = number;
        mActionType = actionType;
        mName = name;
    }

    public static PhoneNumber parseCursorEntry(Cursor cursor) {

        long i_number = cursor.getLong(cursor.getColumnIndex(PhoneNumberEntry._ID));
        int i_action_type = cursor.getInt(cursor.getColumnIndex(PhoneNumberEntry.COL_ACTION_TYPE));
        String i_name = cursor.getString(cursor.getColumnIndex(PhoneNumberEntry.COL_NAME));

        return new PhoneNumber(i_number, i_action_type, i_name);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getNumber() {
        return mNumber;
    }

    public boolean shouldBeBlocked() {
        return getActionByBit(ACTION_BLOCK_BIT, mActionType);
    }

    public boolean shouldBeNotified() {
        return getActionByBit(ACTION_NOTIFY_BIT, mActionType);
    }

    public boolean setBlock(boolean block) {
        Timber.d(mNumber + " setBlock: " + block);
        return setActionType(ACTION_BLOCK_BIT, block);
    }

    public boolean setNotify(boolean notify) {
        Timber.d(mNumber + " setNotify: " + notify);
        return setActionType(ACTION_NOTIFY_BIT, notify);
    }

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int actionType) {
        mActionType = actionType;
    }

    public boolean setActionType(int actionBit, boolean enabled) {
        // Returns true only when the bit really flipped. With action type 2 (block only),
        // setActionType(ACTION_BLOCK_BIT, true) leaves 2 and returns false, while
        // setActionType(ACTION_NOTIFY_BIT, true) gives 3 and returns true.
        int updated = setActionType(actionBit, mActionType, enabled);
        boolean update = false;
        if (updated != mActionType) {
            update = true;
        }

        mActionType = updated;
        return update;
    }

    private static int setActionType(int actionBit, int actionType, boolean enabled) {

        boolean currentState = getActionByBit(actionBit, actionType);

        if (enabled && !currentState) {
            // Math.pow returns a double, so the compound assignment casts the sum back to int;
            // this adds 2 for the block bit and 1 for the notify bit.
            actionType += Math.pow(2, actionBit);          //only if current state is changed
        } else if (!enabled && currentState) {
            actionType -= Math.pow(2, actionBit);          //only if current state is changed
        }
        return Math.max(0, actionType);                                 //no negative value allowed
    }

    private static String getActionTypeAsBinary(int actionType) {
        return Integer.toString(actionType, 2);
    }

    /**
     * Reads a bit by writing the action type in base 2, reversing it so index 0 is the lowest bit,
     * and taking the digit at actionBit; a bit beyond the string's length counts as off. For 2 the
     * string "10" reverses to "01", so bit 0 is off and bit 1 is on. For 1 the string "1" has
     * length 1, so the block bit is off.
     */
    private static boolean getActionByBit(int actionBit, int actionType) {
        boolean isSet = false;
        String binary = getActionTypeAsBinary(actionType);
        StringBuilder stringBuilder = new StringBuilder(binary);
        binary = stringBuilder.reverse().toString();
        if (binary.length() > actionBit) {
            String bit = binary.substring(actionBit, actionBit + 1);
            isSet = Integer.parseInt(bit) == ACTION_ENABLED;
        }
        return isSet;
    }

    public static int getActionTypeForBlock() {
        // Action type with only the block bit set, which is 2 when starting from 0.
        return setActionType(ACTION_BLOCK_BIT, 0, true);
    }

    @Override
    public String toString() {
        return "PhoneNumber{" +
                "mNumber=" + mNumber +
                ", mActionType=" + mActionType +
                ", mName=" + mName +
                '}';
    }
}
