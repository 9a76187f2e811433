/*
 * Column names for number cursors; COL_NUMBER also names the call log column queried.
 */
package pl.calnovik.numberblacklist.utils;

public class NumberCursor {
    public static final String COL_NUMBER = "number";
    public static final String COL_NAME = "name";
    public static final String COL_CHECKED = "checked";
}
