/*
 * Turns settings-screen switch changes into stored preferences, and lets the user fire test
 * overlays. Each validate method keeps the requested value only if the runtime permission it needs
 * is granted; otherwise it asks the view to request that permission and stores false. It then sets
 * the switch, writes the preference and calls readOptions on the BlockingManager that
 * PhoneReceiver shares. The two test methods run a fixed number through a fresh BlockingManager,
 * the same lookup a real call gets, and show the pre-call or post-call overlay.
 */
package pl.calnovik.numberblacklist.mvp.presenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Switch;

import java.util.Calendar;

import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.data.PhoneNumberLibExtension;
import pl.calnovik.numberblacklist.mvp.contract.SettingsContract;
import pl.calnovik.numberblacklist.receivers.PhoneReceiver;
import pl.calnovik.numberblacklist.utils.BlockingManager;
import pl.calnovik.numberblacklist.utils.PreferencesHelper;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;
import pl.calnovik.utils.overlay.OverlayService;

public class SettingsPresenter implements SettingsContract.Presenter {

    /**
     * The view this presenter drives; it also supplies the Context for every permission check and
     * preference call.
     */
    private final SettingsContract.View mSettingsView;

    /**
     * Fixed number that both overlay tests send through the same lookup path as a real incoming
     * call.
     */
    private static final String TEST_NUMBER = "100000000";

    public SettingsPresenter(@NonNull SettingsContract.View settingsView) {
        mSettingsView = settingsView;
        // The view gets a reference to this presenter during construction, before any validate
        // call can reach it.
        mSettingsView.setPresenter(this);
    }

    @Override
    public boolean validateOnOff(Switch switchView, boolean checked) {
        // The effective value starts as the requested one and can only be lowered to false below;
        // turning a switch off never needs a permission.
        boolean val = checked;

        // The && short-circuits, so the permission is checked only when enabling; e.g.
        // checked=true with READ_PHONE_STATE denied gives a permission request, a switch reset to
        // off and false stored.
        if (val && ActivityCompat.checkSelfPermission(mSettingsView.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mSettingsView.requestPhoneStatePermission();
            val = false;
        }

        // The switch always ends up showing the value that is about to be saved, even when the
        // user's choice was overridden.
        switchView.setChecked(val);

        mSettingsView.refreshEnabledSecondLevelOptions();

        PreferencesHelper.setApplicationActive(mSettingsView.getContext(), val);

        // Runs after the preference write, on the shared instance from PhoneReceiver rather than a
        // new BlockingManager, so the receiver's instance is the one told to read options again.
        PhoneReceiver.getBlockingManager(mSettingsView.getContext()).readOptions();

        // May differ from checked when a permission was missing.
        return val;
    }

    @Override
    public boolean validateOverlay(Switch switchView, boolean checked) {
        boolean val = checked;

        if (val) {
            // Overlay permission goes through OverlayService instead of ActivityCompat; unlike the
            // other switches, no dependent options are refreshed here.
            if (!OverlayService.isSystemAlertPermissionGranted(mSettingsView.getContext())) {
                mSettingsView.requestOverlayPermission();
                val = false;
            }
        }

        switchView.setChecked(val);

        PreferencesHelper.setOverlayActive(mSettingsView.getContext(), val);

        PhoneReceiver.getBlockingManager(mSettingsView.getContext()).readOptions();

        return val;
    }

    @Override
    public boolean validateBlockingCalls(Switch switchView, boolean checked) {
        boolean val = checked;

        // Blocking needs CALL_PHONE; the third-level options are refreshed once the switch holds
        // its final value.
        if (val && ActivityCompat.checkSelfPermission(mSettingsView.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            mSettingsView.requestCallPhonePermission();
            val = false;
        }

        switchView.setChecked(val);

        mSettingsView.refreshEnabledThirdLevelOptions();

        PreferencesHelper.setBlockingCallsActive(mSettingsView.getContext(), val);

        PhoneReceiver.getBlockingManager(mSettingsView.getContext()).readOptions();

        return val;
    }

    @Override
    public boolean validateCallBefore(Switch switchView, boolean checked) {
        boolean val = checked;

        if (val && ActivityCompat.checkSelfPermission(mSettingsView.getContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            mSettingsView.requestIgnoreFromCallLogPermission();
            val = false;
        }

        switchView.setChecked(val);

        PreferencesHelper.setIgnoreCalledBeforeActive(mSettingsView.getContext(), val);

        PhoneReceiver.getBlockingManager(mSettingsView.getContext()).readOptions();

        return val;
    }

    @Override
    public boolean validateClearCallLog(Switch switchView, boolean checked) {
        boolean val = checked;

        if (val) {
            // Both WRITE_CALL_LOG and READ_CALL_LOG are required; if either is missing, one
            // request is made. PhoneReceiver's call-log cleanup both queries and deletes entries.
            if (ActivityCompat.checkSelfPermission(mSettingsView.getContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mSettingsView.getContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                mSettingsView.requestClearCallLogPermission();
                val = false;
            }
        }

        switchView.setChecked(val);

        PreferencesHelper.setClearCallLogActive(mSettingsView.getContext(), val);

        PhoneReceiver.getBlockingManager(mSettingsView.getContext()).readOptions();

        return val;
    }

    @Override
    public boolean validateContacts(Switch switchView, boolean checked) {
        boolean val = checked;

        if (val && ActivityCompat.checkSelfPermission(mSettingsView.getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            mSettingsView.requestIgnoreContactsPermission();
            val = false;
        }

        switchView.setChecked(val);

        PreferencesHelper.setIgnoreFromContactsActive(mSettingsView.getContext(), val);

        PhoneReceiver.getBlockingManager(mSettingsView.getContext()).readOptions();

        return val;
    }

    @Override
    public void testOverlayPre() {
        // With the overlay preference off, the view is asked to point the user to that setting and
        // no test runs.
        if (!PreferencesHelper.isOverlayActive(mSettingsView.getContext())) {
            mSettingsView.requestOverlaySetting();
            return;
        }

        // Built fresh rather than taken from PhoneReceiver, so the test does not touch the shared
        // ringing/state fields.
        BlockingManager blockingManager = new BlockingManager(mSettingsView.getContext());

        PhoneNumberLibExtension phoneNumber = blockingManager.getPhoneNumberExtended(TEST_NUMBER);

        PhoneNumber dbPhoneNumber = blockingManager.getPhoneNumber(mSettingsView.getContext(), phoneNumber);

        BlockingManager.CallType callType = blockingManager.getCallType(dbPhoneNumber, phoneNumber.getNationalLong());

        BlockingManager.CallEndAction callEndAction = blockingManager.getCallEndAction(dbPhoneNumber, phoneNumber.getNationalLong());

        // Stores the current time as the test number's off-hook time, as the receiver does when a
        // call is answered.
        PreferencesHelper.setLastOffhookTime(mSettingsView.getContext(), phoneNumber.getE164(), Calendar.getInstance().getTimeInMillis());

        // 2L * 1000L = 2000 ms goes where the receiver passes the milliseconds elapsed since its
        // onReceive started.
        blockingManager.showPreCallOverlay(callType, callEndAction, dbPhoneNumber, 2L * 1000L);
    }

    @Override
    public void testOverlayPost() {
        if (!PreferencesHelper.isOverlayActive(mSettingsView.getContext())) {
            mSettingsView.requestOverlaySetting();
            return;
        }

        BlockingManager blockingManager = new BlockingManager(mSettingsView.getContext());

        PhoneNumberLibExtension phoneNumber = blockingManager.getPhoneNumberExtended(TEST_NUMBER);

        PhoneNumberDBUtil dbUtil = new PhoneNumberDBUtil(mSettingsView.getContext());
        // Deletes the user's stored entry for the test number first, so the lookup below finds no
        // user record for it.
        dbUtil.deleteUserPhoneNumber(phoneNumber.getE164Long());
        mSettingsView.showToastCleaningForTest();

        PhoneNumber dbPhoneNumber = blockingManager.getPhoneNumber(mSettingsView.getContext(), phoneNumber);

        BlockingManager.CallType callType = blockingManager.getCallType(dbPhoneNumber, phoneNumber.getNationalLong());

        BlockingManager.CallEndAction callEndAction = blockingManager.getCallEndAction(dbPhoneNumber, phoneNumber.getNationalLong());

        // Clears the off-hook time, as the receiver does when a call ends, before the post-call
        // overlay is shown.
        PreferencesHelper.removeLastOffhookTime(mSettingsView.getContext(), phoneNumber.getE164());

        blockingManager.showPostCallOverlay(callType, callEndAction, dbPhoneNumber);
    }
}
