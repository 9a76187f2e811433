/*
 * Callback for the block and notify toggles of one phone number.
 */
package pl.calnovik.numberblacklist.adapter;

import pl.calnovik.numberblacklist.data.PhoneNumber;

public interface PhoneNumberClickListener {
    void onPhoneNumberBlock(PhoneNumber number, boolean isBlocked);

    void onPhoneNumberNotify(PhoneNumber number, boolean isChecked);
}
