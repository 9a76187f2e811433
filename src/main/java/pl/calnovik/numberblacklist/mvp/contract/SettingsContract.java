package pl.calnovik.numberblacklist.mvp.contract;

import android.content.Context;
import android.widget.Switch;

import pl.calnovik.numberblacklist.mvp.BasePresenter;
import pl.calnovik.numberblacklist.mvp.BaseView;

public interface SettingsContract {

    interface View extends BaseView<SettingsContract.Presenter> {

        Context getContext();

        void requestPhoneStatePermission();
        void requestCallPhonePermission();
        void requestOverlayPermission();
        void requestClearCallLogPermission();
        void requestIgnoreFromCallLogPermission();
        void requestIgnoreContactsPermission();
        void requestOverlaySetting();
        void showToastCleaningForTest();
        void refreshEnabledSecondLevelOptions();
        void refreshEnabledThirdLevelOptions();
    }

    /**
     * Presenter for the settings screen; each validate method checks one switch and its needed
     * permission.
     */
    interface Presenter extends BasePresenter {

        /**
         * openedNow tells whether the check comes from the screen opening rather than the user
         * flipping the switch.
         */
        boolean validateOnOff(Switch swActive, boolean openedNow);
        boolean validateOverlay(Switch swOverlay, boolean openedNow);
        boolean validateBlockingCalls(Switch swBlockingCalls, boolean openedNow);
        boolean validateContacts(Switch swContacts, boolean openedNow);
        boolean validateCallBefore(Switch swCallBefore, boolean openedNow);
        boolean validateClearCallLog(Switch swClearLog, boolean openedNow);
        /**
         * The two test methods try the overlay before and after a call.
         */
        void testOverlayPre();
        void testOverlayPost();
    }
}
