/*
 * Sets out the contract between the blocked-numbers screen and its presenter. The view displays
 * the list, shows toasts and snackbars, asks for permissions and opens an import dialog over a
 * cursor. The presenter loads, adds, edits, removes and imports numbers and reports each result
 * back to the view.
 */
package pl.calnovik.numberblacklist.mvp.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.List;

import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.mvp.BasePresenter;
import pl.calnovik.numberblacklist.mvp.BaseView;

public interface NumbersContract {

    interface View extends BaseView<Presenter> {
        Context getContext();

        Activity getActivity();

        void showNumbers(List<PhoneNumber> userPhoneNumbers);

        void showPhoneNumberDuplicatedToast();

        void showNumberEmptyToast();

        void showNoNumbersToast();

        void showPhoneNumberRemovedSnackbar(PhoneNumber phoneNumber);

        void requestReadContactsPermission();

        void requestReadCallLogPermission();

        void showImportDialog(Cursor cursor);

        void showPhoneNumberAddedSnackbar();

        void showPhoneNumberEditedSnackbar();
    }

    interface Presenter extends BasePresenter {

        /**
         * With forceUpdate false, the shown presenter reloads only on its first call.
         */
        void loadNumbers(boolean forceUpdate);

        void loadOldNumbers();

        void setBlock(PhoneNumber phoneNumber, boolean block);

        void setNotify(PhoneNumber phoneNumber, boolean notify);

        void swapNumber(PhoneNumber phoneNumber, String newNumber);

        void addNumber(String number);

        /**
         * Action is stored as given; the one-argument overload passes 0 and an empty name. Returns
         * false when the number is refused as empty or already listed.
         */
        boolean addNumber(String number, int action, String name);

        void editNumberName(PhoneNumber phoneNumber, String name);

        void removeNumber(PhoneNumber phoneNumber);

        /**
         * The shown presenter returns false and asks the view for the permission when it is not
         * granted; validateReadContactsPermission works the same way.
         */
        boolean validateReadCallLogPermission();

        boolean validateReadContactsPermission();

        /**
         * True when the application is inactive or READ_PHONE_STATE is not granted.
         */
        boolean shouldShowAlert();

        void importNumberFromCallLog();

        void importNumberFromContacts(Intent data);
    }
}
