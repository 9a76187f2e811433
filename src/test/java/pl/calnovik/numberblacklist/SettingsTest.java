/*
 * Robolectric tests of the settings screen reached from MainActivity's menu. They click its
 * switches and buttons, then check three things together: the stored preference, the
 * BlockingManager that PhoneReceiver hands out, and which switches the screen enables. Permissions
 * and the overlay flag are set on Robolectric's shadows before the screen opens, because the
 * switch states asserted right after opening depend on them. A switch whose permission is missing
 * stays off and asks for that permission. The last test covers the two test buttons, which either
 * ask for the overlay or start the pre-call and post-call overlays.
 */
package pl.calnovik.numberblacklist;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import device.DeviceRunner;
import pl.calnovik.numberblacklist.activity.MainActivity;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.receivers.PhoneReceiver;
import pl.calnovik.numberblacklist.utils.BlockingManager;
import pl.calnovik.numberblacklist.utils.PreferencesHelper;
import pl.calnovik.numberblacklist.utils.overlay.PostCallOverlay;
import pl.calnovik.numberblacklist.utils.overlay.PreCallOverlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class SettingsTest {

    /**
     * The five runtime permissions the switches depend on; granting all of them up front lets each
     * switch turn on with a single click instead of raising a request.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS};

    /**
     * Preferences are read through this application, and PhoneReceiver is asked for the manager
     * with it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the state that Host.reset() sets up.
        Host.reset();
    }

    /**
     * Views looked up on the returned activity after this call belong to the settings screen
     * opened from the menu item.
     */
    private MainActivity openSettings() {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.action_settings);
        return activity;
    }

    private static Switch sw(MainActivity activity, int id) {
        return (Switch) activity.findViewById(id);
    }

    @Test
    public void switchesAreSavedAndReReadByTheSharedBlockingManager() {
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = openSettings();
        // Fetched once before any click; the later asserts on this same instance show that switch
        // changes reach it, not only the preferences.
        BlockingManager manager = PhoneReceiver.getBlockingManager(mApp);
        assertTrue(sw(activity, R.id.sw_settings_app).isChecked());
        assertTrue(sw(activity, R.id.sw_settings_overlay).isChecked());
        assertTrue(sw(activity, R.id.sw_settings_blocking_calls_active).isChecked());

        // These four options start off, so one click each turns them on, as the next five asserts
        // confirm.
        Host.click(sw(activity, R.id.sw_settings_block_unlisted_numbers));
        Host.click(sw(activity, R.id.sw_settings_ignore_called_before));
        Host.click(sw(activity, R.id.sw_settings_ignore_from_contacts));
        Host.click(sw(activity, R.id.sw_settings_clear_log));
        assertTrue(PreferencesHelper.isBlockingUnlistedCallsActive(mApp));
        assertTrue(PreferencesHelper.isIgnoreCalledBeforeActive(mApp));
        assertTrue(PreferencesHelper.isIgnoreFromContactsActive(mApp));
        assertTrue(PreferencesHelper.isClearCallLogActive(mApp));
        assertTrue(manager.isBlockUnlistedCallsActive() && manager.isIgnoreCalledBeforeActive()
                && manager.isIgnoreFromContactsActive() && manager.isClearCallLogActive());

        // Turning blocking off also makes the manager report block-unlisted off, although that
        // preference was left on, while ignore-from-contacts stays on. The unlisted switch is
        // disabled but the overlay switch is not.
        Host.click(sw(activity, R.id.sw_settings_blocking_calls_active));
        assertFalse(PreferencesHelper.isBlockingCallsActive(mApp));
        assertFalse(manager.isBlockCallsActive() || manager.isBlockUnlistedCallsActive());
        assertTrue(manager.isIgnoreFromContactsActive());
        assertFalse(sw(activity, R.id.sw_settings_block_unlisted_numbers).isEnabled());
        assertTrue(sw(activity, R.id.sw_settings_overlay).isEnabled());

        Host.click(sw(activity, R.id.sw_settings_blocking_calls_active));
        assertTrue(sw(activity, R.id.sw_settings_clear_log).isEnabled());
        // Turning the whole app off goes further: overlay and ignore-from-contacts read as off in
        // the manager, and the overlay and clear-log switches are disabled.
        Host.click(sw(activity, R.id.sw_settings_app));
        assertFalse(PreferencesHelper.isApplicationActive(mApp));
        assertFalse(manager.isApplicationActive() || manager.isShowOverlayActive() || manager.isIgnoreFromContactsActive());
        assertFalse(sw(activity, R.id.sw_settings_overlay).isEnabled());
        assertFalse(sw(activity, R.id.sw_settings_clear_log).isEnabled());
    }

    @Test
    public void switchWithoutItsPermissionStaysOffAndAsksForIt() {
        // Set on without READ_CONTACTS granted; once the screen opens this preference reads false.
        PreferencesHelper.setIgnoreFromContactsActive(mApp, true);
        MainActivity activity = openSettings();
        assertFalse(sw(activity, R.id.sw_settings_app).isChecked());
        assertFalse(PreferencesHelper.isIgnoreFromContactsActive(mApp));
        // Disabled here because the app switch is off, as READ_PHONE_STATE was never granted.
        assertFalse(sw(activity, R.id.sw_settings_overlay).isEnabled());

        // The click asks only for READ_PHONE_STATE and leaves both the switch and the preference
        // off until the answer comes.
        Host.click(sw(activity, R.id.sw_settings_app));
        assertFalse(sw(activity, R.id.sw_settings_app).isChecked());
        assertFalse(PreferencesHelper.isApplicationActive(mApp));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Granting turns the app on and enables the overlay switch that depended on it.
        Host.answerPermissions(activity, true);
        assertTrue(sw(activity, R.id.sw_settings_app).isChecked());
        assertTrue(PreferencesHelper.isApplicationActive(mApp));
        assertTrue(sw(activity, R.id.sw_settings_overlay).isEnabled());

        Host.click(sw(activity, R.id.sw_settings_clear_log));
        assertFalse(sw(activity, R.id.sw_settings_clear_log).isChecked());
        // assertArrayEquals checks order, so the write permission must be requested before the
        // read permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALL_LOG},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Host.interruptPermissions(activity);
        assertFalse(sw(activity, R.id.sw_settings_clear_log).isChecked());
        // canDrawOverlays was never set in this test, so the click opens the system overlay
        // settings for a result instead of checking the switch.
        Host.click(sw(activity, R.id.sw_settings_overlay));
        assertFalse(sw(activity, R.id.sw_settings_overlay).isChecked());
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void testButtonsShowOverlaysOrAskForTheOverlay() {
        // With the overlay preference off, the pre-call button shows a snackbar and starts no
        // overlay.
        PreferencesHelper.setOverlayActive(mApp, false);
        MainActivity activity = openSettings();
        Host.click(activity.findViewById(R.id.btn_test_pre));
        assertEquals("Turn the overlay on first",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertTrue(Host.shows(mApp).isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        PreferencesHelper.setOverlayActive(mApp, true);
        // Both the system overlay permission and the preference are on now, so each button starts
        // its overlay, in click order.
        Host.click(activity.findViewById(R.id.btn_test_pre));
        Host.click(activity.findViewById(R.id.btn_test_post));
        List<Intent> shows = Host.shows(mApp);
        assertEquals(2, shows.size());
        assertEquals(PreCallOverlay.class.getName(), shows.get(0).getComponent().getClassName());
        assertEquals(PostCallOverlay.class.getName(), shows.get(1).getComponent().getClassName());
        // The post-call overlay receives the test number as a PhoneNumber under the
        // "incomingNumber" extra.
        assertEquals(1100000000L, ((PhoneNumber) shows.get(1).getSerializableExtra("incomingNumber")).getNumber());
        assertEquals("Test number taken off the list", ShadowToast.getTextOfLatestToast());
    }
}
