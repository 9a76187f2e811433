/*
 * Sends phone-state broadcasts to the app and checks how it reacts to calls. It covers blocking
 * and counting listed numbers, clearing them from the call log, and asking for pre-call or
 * post-call overlays. setUp grants SettingsTest.PERMISSIONS and overlay drawing, and keeps a
 * PhoneNumberDBUtil for reading results back. A ring sets the shadow TelephonyManager to ringing
 * and broadcasts RINGING twice, first without and then with the number. Overlay requests are then
 * read from Host.shows.
 */
package pl.calnovik.numberblacklist;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import device.DeviceRunner;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.utils.BlockingManager;
import pl.calnovik.numberblacklist.utils.PreferencesHelper;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBHelper;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;
import pl.calnovik.numberblacklist.utils.overlay.PostCallOverlay;
import pl.calnovik.numberblacklist.utils.overlay.PreCallOverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class PhoneReceiverTest {

    private static final String CALLER = "6505550123";
    /**
     * CALLER in E.164 form, the key used for the stored off-hook time.
     */
    private static final String E164 = "+16505550123";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private PhoneNumberDBUtil mDb;
    private final TelephonyManager mTelephony = mApp.getSystemService(TelephonyManager.class);

    @Before
    public void setUp() {
        Host.reset();
        mDb = new PhoneNumberDBUtil(mApp);
        shadowOf(mApp).grantPermissions(SettingsTest.PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void broadcast(String state, String number) {
        Intent intent = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        mApp.sendBroadcast(intent);
        Host.idle();
    }

    private void ring(String number) {
        // The call state is set before the broadcasts, so code that asks TelephonyManager also
        // sees a ringing call. Both shapes of the RINGING broadcast are sent.
        shadowOf(mTelephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, null);
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    /**
     * Scans the blocked history for the row whose first column equals number and returns its
     * second column, the count; 0 when the number has no history.
     */
    private long blockedCount(long number) {
        Cursor c = PhoneNumberDBUtil.getAllBlockedHistoryCursor(PhoneNumberDBHelper.getInstance(mApp).getReadableDatabase());
        long count = 0;
        while (c.moveToNext()) {
            if (c.getLong(0) == number) {
                count = c.getLong(1);
            }
        }
        c.close();
        return count;
    }

    private int callLogRows() {
        Cursor c = mApp.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int rows = c.getCount();
        c.close();
        return rows;
    }

    @Test
    public void blocksListedCallCountsItAndClearsItFromTheLog() {
        mDb.addUserPhoneNumber(16505550123L, 2, "Spam");
        PreferencesHelper.setClearCallLogActive(mApp, true);
        // One unrelated call is logged beforehand and the blocked call after the ring, giving 2
        // rows. Two seconds of looper time later the blocked number's entry is gone, leaving 1.
        Host.call("6505550100", System.currentTimeMillis());
        ring(CALLER);
        Host.call(CALLER, System.currentTimeMillis());

        // The ringing call was ended, and it was counted once both in the history and in the
        // overall total.
        assertEquals(TelephonyManager.CALL_STATE_IDLE, mTelephony.getCallState());
        assertEquals(1, blockedCount(16505550123L));
        assertEquals(1, PreferencesHelper.getTotalBlocked(mApp));
        assertEquals(2, callLogRows());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, callLogRows());

        // A further RINGING broadcast for the same number, after the call ended, neither adds a
        // count nor requests an overlay.
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        assertEquals(1, blockedCount(16505550123L));
        assertTrue(Host.shows(mApp).isEmpty());
    }

    @Test
    public void notifiedNumberGetsThePreCallOverlay() {
        // Action type 1 does not block: the call gets a PreCallOverlay with NOTIFY and the stored
        // name, and the blocked count stays 0.
        mDb.addUserPhoneNumber(16505550123L, 1, "Shop");
        ring(CALLER);
        List<Intent> shows = Host.shows(mApp);
        assertEquals(1, shows.size());
        assertEquals(PreCallOverlay.class.getName(), shows.get(0).getComponent().getClassName());
        assertEquals(BlockingManager.CallEndAction.NOTIFY, shows.get(0).getSerializableExtra("callEndAction"));
        assertEquals("Shop", ((PhoneNumber) shows.get(0).getSerializableExtra("incomingNumber")).getName());
        assertEquals(0, blockedCount(16505550123L));
    }

    @Test
    public void postCallOverlayOnlyAfterRingingAndAPickUpUnderAMinuteAgo() {
        // IDLE with no ring before it requests nothing.
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, CALLER);
        assertTrue(Host.shows(mApp).isEmpty());

        ring(CALLER);
        broadcast(TelephonyManager.EXTRA_STATE_OFFHOOK, CALLER);
        // Off-hook stores the pick-up time under the E.164 key. The following IDLE requests the
        // post-call overlay and resets that time to 0.
        assertTrue(PreferencesHelper.getLastOffhookTime(mApp, E164) > 0);
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, CALLER);
        List<Intent> shows = Host.shows(mApp);
        assertEquals(1, shows.size());
        assertEquals(PostCallOverlay.class.getName(), shows.get(0).getComponent().getClassName());
        assertEquals(0, PreferencesHelper.getLastOffhookTime(mApp, E164));

        ring(CALLER);
        broadcast(TelephonyManager.EXTRA_STATE_OFFHOOK, CALLER);
        // Back-dating the pick-up by 61 seconds puts it past the one-minute limit, so IDLE
        // requests nothing.
        PreferencesHelper.setLastOffhookTime(mApp, E164, System.currentTimeMillis() - 61000);
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, CALLER);
        assertTrue(Host.shows(mApp).isEmpty());

        // A ring followed by IDLE with no pick-up shows no overlay either.
        ring(CALLER);
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, CALLER);
        assertTrue(Host.shows(mApp).isEmpty());
    }

    @Test
    public void nothingHappensWhileTheAppIsOff() {
        mDb.addUserPhoneNumber(16505550123L, 2, "Spam");
        // With the app switched off, a number stored for blocking keeps ringing and is not
        // counted.
        PreferencesHelper.setApplicationActive(mApp, false);
        ring(CALLER);
        assertEquals(TelephonyManager.CALL_STATE_RINGING, mTelephony.getCallState());
        assertEquals(0, blockedCount(16505550123L));
    }
}
