/*
 * Parses a raw phone number string with libphonenumber for a given region and derives an unlisted
 * flag, an E.164 string and two numeric forms. The unlisted check runs first and, when it holds,
 * fixes all three derived values to -1. Otherwise a parsed number supplies the E.164 and national
 * formats, and an unparseable one falls back to its bare digits for both. Every field is final and
 * set once in the constructor.
 */
package pl.calnovik.numberblacklist.data;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/*
 * Extension of the libphonenumber PhoneNumber
 * that also keeps the parsed number, its E164 and national forms and whether it is unlisted
 * */

public class PhoneNumberLibExtension extends Phonenumber.PhoneNumber {

    public static final long UNLISTED_NUMBER = -1;

    private final Phonenumber.PhoneNumber mNumber;
    private static volatile Pattern unlistedPattern;

    private final String mIsoCountryCode;

    private final boolean mUnlisted;

    private final String mE164;
    private final long mE164Long;
    private final long mNationalLong;

    public PhoneNumberLibExtension(PhoneNumberUtil phoneUtil, String number, String isoCountryCode) {

        mIsoCountryCode = isoCountryCode;

        boolean unlisted = false;
        // A null number, one with no digits (such as a textual caller id), or one matching a minus
        // sign followed by digits, counts as unlisted.
        if (number == null || number.replaceAll("[^0-9]", "").isEmpty()) {
            unlisted = true;
        } else {
            Matcher matcher = getUnlistedPattern().matcher(number);
            if (matcher.matches()) {
                unlisted = true;
            }
        }
        mUnlisted = unlisted;

        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = phoneUtil.parse(number, mIsoCountryCode);
        } catch (NumberParseException e) {
            phoneNumber = null;
        }
        mNumber = phoneNumber;

        if (mUnlisted) {
            mE164 = String.valueOf(UNLISTED_NUMBER);
            mE164Long = UNLISTED_NUMBER;
            mNationalLong = UNLISTED_NUMBER;
        } else {

            if (mNumber == null) {
                // Keeps only digits; input with none was taken as unlisted above.
                mE164 = number.replaceAll("[^0-9]", "");
                // A digit string too long for a long makes Long.parseLong throw
                // NumberFormatException out of the constructor.
                mNationalLong = Long.parseLong(mE164);
            } else {
                mE164 = phoneUtil.format(mNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                // NATIONAL formatting adds separators, so everything but digits is removed before
                // parsing; a leading 0 in the national form is lost in the long.
                mNationalLong = Long.parseLong(phoneUtil.format(mNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).replaceAll("[^0-9]", "").trim());
            }

            // For example, the E.164 form "+15550001234" becomes 15550001234. In the fallback case
            // mE164 already holds only digits, so this value equals mNationalLong.
            mE164Long = Long.parseLong(mE164.replaceAll("[^0-9]", ""));
        }

        Timber.d("number unlisted: " + mUnlisted);
        Timber.d("number e164: " + mE164);

    }

    /**
     * Compiles the pattern lazily and only once, with double-checked locking on the class; the
     * field is volatile so other threads see the fully built Pattern.
     */
    private static Pattern getUnlistedPattern() {
        if (unlistedPattern == null) {
            synchronized (PhoneNumberLibExtension.class) {
                if (unlistedPattern == null) {
                    unlistedPattern = Pattern.compile("^\\-[0-9]+$");
                }
            }
        }
        return unlistedPattern;
    }

    public boolean isUnlisted() {
        return mUnlisted;
    }

    public Phonenumber.PhoneNumber getNumber() {
        return mNumber;
    }

    public String getIsoCountryCode() {
        return mIsoCountryCode;
    }

    public String getE164() {
        return mE164;
    }

    public long getE164Long() {
        return mE164Long;
    }

    public long getNationalLong() {
        return mNationalLong;
    }
}
