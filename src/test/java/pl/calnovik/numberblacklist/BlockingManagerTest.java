/*
 * Robolectric tests of BlockingManager's call decisions, scheduled plans, call ending and ringer
 * handling. Each test starts from fresh singletons with the permissions granted. It then changes
 * preferences, the call log, contacts or the plan file and checks the outcome through a new
 * manager, always for the number 16505550123.
 */
package pl.calnovik.numberblacklist;

import android.app.Application;
import android.content.ContentValues;
import android.media.AudioManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import device.DeviceRunner;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.data.Plan;
import pl.calnovik.numberblacklist.utils.BlockingManager;
import pl.calnovik.numberblacklist.utils.BlockingManager.CallEndAction;
import pl.calnovik.numberblacklist.utils.BlockingManager.CallType;
import pl.calnovik.numberblacklist.utils.PreferencesHelper;
import pl.calnovik.utils.fileio.FileIO;
import pl.calnovik.utils.lib.filestorage.FileStorageInternal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class BlockingManagerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Action type 2 is the block bit, so this list entry blocks; UNLISTED uses -1, the value an
     * unlisted caller parses to.
     */
    private static final PhoneNumber BLOCKED = new PhoneNumber(16505550123L, 2, "");
    private static final PhoneNumber UNLISTED = new PhoneNumber(-1L, 0, "");

    @Before
    public void setUp() {
        Host.reset();
        shadowOf(mApp).grantPermissions(SettingsTest.PERMISSIONS);
    }

    private void assertDecision(CallType type, CallEndAction action, PhoneNumber number) {
        BlockingManager manager = new BlockingManager(mApp);
        assertEquals(type, manager.getCallType(number, 6505550123L));
        assertEquals(action, manager.getCallEndAction(number, 6505550123L));
    }

    @Test
    public void listUnlistedContactsAndCalledBeforeComeInOrder() {
        assertDecision(CallType.FROM_LIST, CallEndAction.BLOCK, BLOCKED);
        assertDecision(CallType.FROM_LIST, CallEndAction.NOTIFY, new PhoneNumber(16505550123L, 1, ""));
        assertDecision(CallType.UNKNOWN, CallEndAction.NONE, new PhoneNumber(16505550123L, 0, ""));
        assertDecision(CallType.UNLISTED, CallEndAction.NONE, UNLISTED);
        PreferencesHelper.setBlockingUnlistedCallsActive(mApp, true);
        assertDecision(CallType.UNLISTED, CallEndAction.BLOCK, UNLISTED);

        // An incoming call from the number does not count as called before: with that option on,
        // the list entry still blocks.
        Host.call("+16505550123", 1000);
        PreferencesHelper.setIgnoreCalledBeforeActive(mApp, true);
        assertDecision(CallType.FROM_LIST, CallEndAction.BLOCK, BLOCKED);
        // Only an outgoing call-log entry makes it FROM_OUTGOING, and it matches even though it is
        // stored without the country code.
        ContentValues outgoing = new ContentValues();
        outgoing.put(CallLog.Calls.NUMBER, "6505550123");
        outgoing.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        mApp.getContentResolver().insert(CallLog.Calls.CONTENT_URI, outgoing);
        assertDecision(CallType.FROM_OUTGOING, CallEndAction.NONE, BLOCKED);

        // Once the number is also a contact, FROM_CONTACTS wins over the outgoing entry still in
        // the log.
        Host.contact("Ann", "650 555 0123");
        PreferencesHelper.setIgnoreFromContactsActive(mApp, true);
        assertDecision(CallType.FROM_CONTACTS, CallEndAction.NONE, BLOCKED);

        // With blocking switched off nothing is ended, not even unlisted calls whose blocking
        // preference is still on.
        PreferencesHelper.setBlockingCallsActive(mApp, false);
        assertDecision(CallType.FROM_CONTACTS, CallEndAction.NONE, BLOCKED);
        assertDecision(CallType.UNLISTED, CallEndAction.NONE, UNLISTED);
    }

    @Test
    public void planForNowBlocksEveryCallWithInclusiveEndsOnItsDayOnly() {
        // The caller is a saved contact with contact ignoring on, which alone would give NONE.
        Host.contact("Ann", "650 555 0123");
        PreferencesHelper.setIgnoreFromContactsActive(mApp, true);
        CallEndAction action;
        int day;
        long minute;
        // Writes two plans, one for all of tomorrow and one from this minute to this minute, then
        // asks for the action. The loop repeats if the clock moved to another minute meanwhile, so
        // the plan names the minute the manager saw.
        do {
            Calendar now = Calendar.getInstance();
            day = now.get(Calendar.DAY_OF_WEEK);
            // Milliseconds since midnight, cut down to the minute: 14:05 gives (14*60+5)*60000 =
            // 50700000.
            minute = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60000L;
            ArrayList<Plan> plans = new ArrayList<>();
            // day % 7 + 1 is the next day of the week, wrapping Saturday (7) to Sunday (1);
            // 86340000 ms is 23:59.
            plans.add(new Plan(day % 7 + 1, 0, 86340000));
            plans.add(new Plan(day, minute, minute));
            FileIO.writeToFile(new FileStorageInternal(mApp, Plan.FILENAME), plans);
            action = new BlockingManager(mApp).getCallEndAction(BLOCKED, 6505550123L);
        } while (minute != (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60
                + Calendar.getInstance().get(Calendar.MINUTE)) * 60000L);
        // A plan whose start and end are both the current minute still blocks, and it overrides
        // contact ignoring.
        assertEquals(CallEndAction.BLOCK, action);

        FileIO.writeToFile(new FileStorageInternal(mApp, Plan.FILENAME),
                Collections.singletonList(new Plan(day % 7 + 1, 0, 86340000)));
        assertDecision(CallType.FROM_CONTACTS, CallEndAction.NONE, BLOCKED);

        FileIO.writeToFile(new FileStorageInternal(mApp, Plan.FILENAME),
                Collections.singletonList(new Plan(day, 0, 86340000)));
        PreferencesHelper.setBlockingCallsActive(mApp, false);
        assertDecision(CallType.FROM_CONTACTS, CallEndAction.NONE, BLOCKED);
    }

    /** A device whose phone service is missing, or refuses to end calls. */
    @Implements(TelephonyManager.class)
    public static class RefusingPhoneService extends ShadowTelephonyManager {
        /**
         * Static, so each test sets it before calling; the shadowed getITelephony returns it.
         */
        static ITelephony sService;

        @Implementation
        protected static ITelephony getITelephony() {
            return sService;
        }
    }

    @Test
    @Config(shadows = RefusingPhoneService.class)
    public void blockCallGivesFalseWithoutAPhoneServiceOrWhenRefused() {
        BlockingManager manager = new BlockingManager(mApp);
        RefusingPhoneService.sService = null;
        assertFalse(manager.blockCall(16505550123L));
        // A service that throws SecurityException when asked also gives false.
        RefusingPhoneService.sService = () -> {
            throw new SecurityException("MODIFY_PHONE_STATE");
        };
        assertFalse(manager.blockCall(16505550123L));
    }

    @Test
    public void ringerIsSavedOnceRestoredAndSwitched() {
        AudioManager audio = mApp.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        BlockingManager manager = new BlockingManager(mApp);

        // The first save keeps normal mode. The second save, made while silent, does not replace
        // it, so restore brings back normal.
        manager.saveUserPhoneStateWithCheck();
        manager.setSilentRinger();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        manager.saveUserPhoneStateWithCheck();
        manager.restoreUserPhoneStateWithCheck();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // A second restore leaves vibrate in place, so a saved state is restored only once.
        manager.setVibrationRinger();
        manager.restoreUserPhoneStateWithCheck();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        manager.setNormalRinger();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        manager.setRingMute(true);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        manager.setRingMute(false);
        assertEquals(false, audio.isStreamMute(AudioManager.STREAM_RING));
    }
}
