/*
 * Holds one day's time window: a day index plus from and to times, both 0 until set. getTime picks
 * either bound through the TimeType enum, so one code path can handle both ends.
 */
package pl.calnovik.numberblacklist.data;

public class Plan {

    public static final String FILENAME = "user_plans";

    private int mDayIndex;
    private long mTimeFrom;
    private long mTimeTo;

    public Plan(int dayIndex) {
        mDayIndex = dayIndex;
        mTimeFrom = 0;
        mTimeTo = 0;
    }

    public Plan(int dayIndex, long timeFrom, long timeTo) {
        mDayIndex = dayIndex;
        mTimeFrom = timeFrom;
        mTimeTo = timeTo;
    }

    public int getDayIndex() {
        return mDayIndex;
    }

    public long getTimeFrom() {
        return mTimeFrom;
    }

    public void setTimeFrom(long timeFrom) {
        mTimeFrom = timeFrom;
    }

    public long getTimeTo() {
        return mTimeTo;
    }

    public void setTimeTo(long timeTo) {
        mTimeTo = timeTo;
    }

    public long getTime(TimeType type) {
        // Any value other than FROM, null included, yields mTimeTo.
        return type == TimeType.FROM ? mTimeFrom : mTimeTo;
    }

    public enum TimeType {
        FROM,
        TO
    }
}
