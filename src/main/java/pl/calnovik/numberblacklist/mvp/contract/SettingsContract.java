/*
 * Sets out the contract between the settings screen and its presenter. The view requests
 * permissions and the overlay setting, shows a test toast, and refreshes which second- and
 * third-level options are enabled. The presenter validates each switch change and runs the two
 * overlay tests.
 */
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

    interface Presenter extends BasePresenter {

        /**
         * checked is the state the switch was set to; the state kept, which may be off for want of
         * a permission, is returned.
         */
        boolean validateOnOff(Switch swActive, boolean checked);
        /**
         * The other validate methods take the same pair of arguments: the switch that changed and
         * the state it was set to.
         */
        boolean validateOverlay(Switch swOverlay, boolean checked);
        boolean validateBlockingCalls(Switch swBlockingCalls, boolean checked);
        boolean validateContacts(Switch swContacts, boolean checked);
        boolean validateCallBefore(Switch swCallBefore, boolean checked);
        boolean validateClearCallLog(Switch swClearLog, boolean checked);
        void testOverlayPre();
        void testOverlayPost();
    }
}
