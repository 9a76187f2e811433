/*
 * Plain JUnit tests of PhoneNumber's action bits and of PhoneNumberLibExtension's parsing,
 * unlisted detection and E.164 conversion, with PL as the default region.
 */
package pl.calnovik.numberblacklist;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.junit.Test;

import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.data.PhoneNumberLibExtension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NumberRulesTest {

    @Test
    public void actionBitsChangeOnlyWhenFlippedAndNeverGoNegative() {
        // setBlock and setNotify return whether the value changed. Block is bit 2 and notify bit
        // 1, so both together give 3, and clearing block from 3 leaves 1.
        PhoneNumber number = new PhoneNumber(1L, 0, "");
        assertFalse(number.setBlock(false));
        assertEquals(0, number.getActionType());
        assertTrue(number.setBlock(true));
        assertFalse(number.setBlock(true));
        assertTrue(number.setNotify(true));
        assertEquals(3, number.getActionType());
        assertTrue(number.shouldBeBlocked() && number.shouldBeNotified());
        assertTrue(number.setBlock(false));
        assertEquals(1, number.getActionType());
        assertFalse(number.shouldBeBlocked());
        assertEquals(2, PhoneNumber.getActionTypeForBlock());
    }

    private static PhoneNumberLibExtension parse(String number) {
        return new PhoneNumberLibExtension(PhoneNumberUtil.getInstance(), number, "PL");
    }

    @Test
    public void emptyMinusDigitsAndTextualIdsAreUnlisted() {
        // An empty or null string, -1, -2 and a word such as Private are all unlisted and give -1,
        // while "-1a" is not unlisted.
        for (String number : new String[]{"", null, "-1", "-2", "Private"}) {
            assertTrue(parse(number).isUnlisted());
            assertEquals(-1L, parse(number).getE164Long());
        }
        assertFalse(parse("-1a").isUnlisted());
    }

    @Test
    public void localAndInternationalFormsGiveOneE164Number() {
        // A national number takes the +48 of region PL, and 00 works as the international prefix.
        assertEquals("+48123456789", parse("123 456 789").getE164());
        assertEquals(48123456789L, parse("+48 123-456-789").getE164Long());
        assertEquals(48123456789L, parse("0048123456789").getE164Long());
        assertEquals(123456789L, parse("+48123456789").getNationalLong());
        assertEquals(16505550123L, parse("+1 650 555 0123").getE164Long());
    }

    @Test
    public void unparsableInputKeepsItsDigits() {
        // "#1#" is not a parsable phone number, so only its digit 1 is kept.
        assertEquals("1", parse("#1#").getE164());
        assertEquals(1L, parse("#1#").getE164Long());
    }
}
