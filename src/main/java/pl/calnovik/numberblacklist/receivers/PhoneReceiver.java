/*
 * Reacts to phone-state broadcasts by blocking listed callers, showing pre-call or post-call
 * overlays and removing blocked calls from the call log. One lazily created static
 * BlockingManager, also used by SettingsPresenter, keeps state between broadcasts: whether the
 * phone rang and the previous state. On each broadcast the receiver returns early if the app is
 * inactive. Otherwise it resolves the number: on newer SDKs from the intent, skipping duplicates;
 * on older ones from a stored last number. It then branches. RINGING may block the call or show
 * the pre-call overlay, IDLE may show the post-call overlay, and OFFHOOK records the answer time.
 */
package pl.calnovik.numberblacklist.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Calendar;

import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.data.PhoneNumberLibExtension;
import pl.calnovik.numberblacklist.utils.BlockingManager;
import pl.calnovik.numberblacklist.utils.PreferencesHelper;
import pl.calnovik.numberblacklist.utils.overlay.CustomOverlay;

import timber.log.Timber;

public class PhoneReceiver extends BroadcastReceiver {

    private static final String CALL_STATE = "android.intent.action.PHONE_STATE";
    /**
     * Sentinel saved as the last number on old SDKs when a ringing broadcast carries no number;
     * later non-ringing broadcasts that read it return at once.
     */
    public static final String NO_NUMBER = "-1";
    /**
     * Shared by every receiver instance and by SettingsPresenter; its wasRinging and prevState
     * carry over between broadcasts.
     */
    private static BlockingManager blockingManager;

    /**
     * The context is used only when the instance is first created; later calls ignore their
     * argument.
     */
    public static BlockingManager getBlockingManager(Context context) {
        // Double check locking in order to avoid singleton synchronization hazard
        if (blockingManager == null) {
            synchronized (PhoneReceiver.class) {
                if (blockingManager == null) {
                    blockingManager = new BlockingManager(context);
                }
            }
        }

        return blockingManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Used to tell the pre-call overlay how many milliseconds onReceive has already spent.
        long startTime = System.currentTimeMillis();
        BlockingManager blockingManager = getBlockingManager(context);

        // Returns before any state is touched, including prevState.
        if (!blockingManager.isApplicationActive()) {
            Timber.d("is NOT Active ");
            return;
        }

        // Read before this broadcast changes it, so the IDLE branch sees whether the preceding
        // broadcast was RINGING.
        boolean wasRinging = blockingManager.getWasRinging();
        final String action = intent.getAction();
        Timber.d("START onReceive wasRinging %b", wasRinging);
        if (action.equals(CALL_STATE)) {
            // phone state extras include EXTRA_STATE_RINGING, EXTRA_STATE_IDLE, EXTRA_STATE_OFFHOOK
            final String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Timber.d("%s ; %s ; %s", action, phoneState, blockingManager.getPrevState());

            String incomingNumber;

            // Above JELLY_BEAN_MR1 (API 17) the number comes from the intent itself.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Timber.d("NEW ANDROID");
                if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
                    Timber.d("hasExtra EXTRA_INCOMING_NUMBER");
                else Timber.d("hasExtra NULL");
                if (phoneState.equals(blockingManager.getPrevState()))
                    Timber.d("%s equals %s", phoneState, blockingManager.getPrevState());
                else
                    Timber.d("equals NOT");


                // The condition reduces to: the number extra is present and the state differs from
                // prevState. E.g. a second RINGING with a number right after a handled RINGING is
                // skipped.
                if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
                        // the broadcast may arrive twice for the same state - skipping the one
                        // without EXTRA_INCOMING_NUMBER and the repeated one
                        && !(intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) && phoneState.equals(blockingManager.getPrevState()))) {
                    incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                } else {
                    // skip this broadcast
                    blockingManager.setPrevState("SKIPPED");
                    Timber.d("skipping");
                    return;
                }

            }
            else {
                Timber.d("OLD ANDROID");

                //Old android, broadcast number only on ringing, we need to save this number for later to have meaningful logs
                if (!phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // Old SDKs send the number only while ringing, so other states reuse the
                    // number stored then.
                    incomingNumber = PreferencesHelper.getLastNumber(context);
                    Timber.d("!EXTRA_STATE_RINGING incomingNumber:%s", incomingNumber);
                    if (incomingNumber.equals(NO_NUMBER))
                        return;
                } else {
                    if (!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
                        Timber.d("!hasEXTRA_INCOMING_NUMBER incomingNumber:-1");
                        // Stores the sentinel so the IDLE or OFFHOOK broadcasts that follow return
                        // early.
                        PreferencesHelper.setLastNumber(context, NO_NUMBER);
                        return;
                    }

                    incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    Timber.d("else incomingNumber:%s", incomingNumber);
                    PreferencesHelper.setLastNumber(context, incomingNumber);
                }
            }

            PhoneNumberLibExtension phoneNumber = blockingManager.getPhoneNumberExtended(incomingNumber);

            if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                Timber.d("EXTRA_STATE_RINGING");

                // Set before lookup so the matching IDLE broadcast will run its post-call logic.
                blockingManager.setWasRinging(true);
                PhoneNumber dbPhoneNumber = blockingManager.getPhoneNumber(context, phoneNumber);
                BlockingManager.CallType callType = blockingManager.getCallType(dbPhoneNumber, phoneNumber.getNationalLong());
                Timber.d("callType %s", callType.name());
                BlockingManager.CallEndAction callEndAction = blockingManager.getCallEndAction(dbPhoneNumber, phoneNumber.getNationalLong());
                Timber.d("callEndAction %s", callEndAction.name());

                // A call has one end action, so at most one of these two flags is true.
                boolean shouldBlock = blockingManager.isBlockCallsActive() && callEndAction == BlockingManager.CallEndAction.BLOCK;
                boolean shouldShowOverlay = blockingManager.isShowOverlayActive() && callEndAction == BlockingManager.CallEndAction.NOTIFY;

                // blockCall runs only when shouldBlock is true, and the counters change only if it
                // reports success; a failed block does not fall through to the overlay, because
                // shouldShowOverlay is false for BLOCK.
                if (shouldBlock && blockingManager.blockCall(phoneNumber.getE164Long())) {
                    long currenttime = System.currentTimeMillis();
                    PreferencesHelper.setLastBlocked(context, currenttime);
                    PreferencesHelper.increaseTotalBlocked(context);

                    if (blockingManager.isClearCallLogActive()) {
                        final Handler handler = new Handler();
                        // The delete runs 2000 ms later and itself looks only 10 s back from when
                        // it runs, so the blocked call's entry must be dated within that window.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deleteMissedCall(phoneNumber.getE164(), context);
                            }
                        }, 2000);
                    }
                } else if (shouldShowOverlay) {
                    // Passes the time already spent in this broadcast.
                    blockingManager.showPreCallOverlay(callType, callEndAction, dbPhoneNumber, System.currentTimeMillis() - startTime);
                }

            } else {
                if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // call has ended
                    Timber.d("EXTRA_STATE_IDLE");

                    // Reset before the check below, so each call cycle starts from false.
                    blockingManager.setWasRinging(false);

                    // An IDLE without a preceding RINGING, e.g. after only OFFHOOK, ends here, and
                    // prevState is not updated.
                    if (!wasRinging) {
                        Timber.d("abort | wasRinging %b", wasRinging);
                        return;
                    }

                    PhoneNumber dbPhoneNumber = blockingManager.getPhoneNumber(context, phoneNumber);
                    BlockingManager.CallType callType = blockingManager.getCallType(dbPhoneNumber, phoneNumber.getNationalLong());
                    Timber.d("callType %s", callType.name());
                    BlockingManager.CallEndAction callEndAction = blockingManager.getCallEndAction(dbPhoneNumber, phoneNumber.getNationalLong());
                    Timber.d("callEndAction %s", callEndAction.name());

                    boolean shouldBlock = blockingManager.isBlockCallsActive() && callEndAction == BlockingManager.CallEndAction.BLOCK;
                    boolean shouldShowOverlay = blockingManager.isShowOverlayActive() && callEndAction == BlockingManager.CallEndAction.NOTIFY;
                    // Elapsed time since the call was answered; e.g. answered at T and idle at
                    // T+30000 gives 30000, compared below against
                    // CALL_DURATION_TO_IGNORE_POST_OVERLAY.
                    long postCallTimeDelta = Calendar.getInstance().getTimeInMillis() - PreferencesHelper.getLastOffhookTime(context, phoneNumber.getE164());
                    // Removed right away so the next call cannot reuse this answer time.
                    PreferencesHelper.removeLastOffhookTime(context, phoneNumber.getE164());

                    Timber.d("block: %b notify:%b diff:%d s:60000", shouldBlock, shouldShowOverlay, postCallTimeDelta);

                    // Checks isShowOverlayActive directly, not shouldShowOverlay, so the post-call
                    // overlay may show for end actions other than NOTIFY; contact calls and
                    // blocked calls get stopOverlay instead.
                    if (!shouldBlock && blockingManager.isShowOverlayActive() && callType != BlockingManager.CallType.FROM_CONTACTS
                            && postCallTimeDelta < CustomOverlay.CALL_DURATION_TO_IGNORE_POST_OVERLAY) {
                        blockingManager.showPostCallOverlay(callType, callEndAction, dbPhoneNumber);
                    } else {
                        blockingManager.stopOverlay();
                    }

                    // Old SDKs clear the stored number at call end so the next call starts without
                    // one.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) PreferencesHelper.setLastNumber(context, NO_NUMBER);


                } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    // the off-hook time is used for the post-call overlay delta
                    Timber.d("EXTRA_STATE_OFFHOOK");
                    long lastOffhookTime = Calendar.getInstance().getTimeInMillis();
                    // Keyed by E.164, so the IDLE branch finds it only for the same number.
                    PreferencesHelper.setLastOffhookTime(context, phoneNumber.getE164(), lastOffhookTime);
                }
            }
            Timber.d("setPrevState %s", phoneState);
            // Recorded for the duplicate check on newer SDKs.
            blockingManager.setPrevState(phoneState);
        }
    }

    /**
     * Queries call-log rows dated within the last 10000 ms, newest first, and deletes each one
     * whose number matches in E.164 form. A SQLiteException leads to a 1 s sleep and another try,
     * up to 5 tries; an interrupt sets tries to Integer.MAX_VALUE to end the loop.
     */
    private void deleteMissedCall(String phoneNumber, Context context) {
        Timber.d("deleteMissedCall Starting call log delete");

        // Get cursor for info from the call log
        final String[] projection = { CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls._ID };

        final long currentTime = System.currentTimeMillis();
        final String howFarBack = Long.toString(currentTime - 10000L);
        final String sqlQuery = "date>" + howFarBack;   // exclude old entries from query
        final String sortOrder =  "date DESC";          // sort with most recent first
        Cursor c;
        int tries = 0;
        boolean success = false;

        while (!success && tries<5)
        {
            try
            {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                    Timber.e("Lacking permission READ_CALL_LOG");
                    // Without READ_CALL_LOG the loop ends without querying or retrying.
                    break;
                } else {
                    c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, sqlQuery, null, sortOrder);
                }

                // Set before the rows are read, so a SQLiteException raised while iterating still
                // ends the loop after the sleep; only a failing query leads to another attempt.
                success = true;

                final int numberIdx = c.getColumnIndex(CallLog.Calls.NUMBER);
                final int dateIdx = c.getColumnIndex(CallLog.Calls.DATE);

                while (c.moveToNext()) {

                    String phoneNumberFromDB = c.getString(numberIdx);
                    Timber.d("suspected to delete %s", phoneNumberFromDB);

                    // The stored number may be formatted differently from the incoming one, so
                    // both are normalized before comparing.
                    if (!numbersAreEqual(context, phoneNumberFromDB, phoneNumber)) {
                        continue;
                    }

                    tryDelete(dateIdx, phoneNumberFromDB, c, context);

                }
                c.close();

            }
            catch ( SQLiteException e)
            {
                try
                {
                    Thread.sleep(1000);
                    tries ++;
                }
                catch ( InterruptedException myException )
                {
                    tries=Integer.MAX_VALUE;
                }
            }
        }
    }

    /**
     * Deletes the rows whose number and date strings equal those of the cursor's current row,
     * which can match more than one row. A SQLiteException leads to a 2 s sleep and another try,
     * up to 5 tries; without WRITE_CALL_LOG nothing is deleted.
     */
    private void tryDelete(int dateIdx, String phoneNumberFromDB, Cursor c, Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            Timber.e("Lacking permission WRITE_CALL_LOG");
            return;
        }

        String callDateFromDB = c.getString(dateIdx);

        String delQuery = "number=? AND date=?";
        String[] delArgs = { phoneNumberFromDB, callDateFromDB };

        int tries = 0;
        boolean success = false;
        while (!success && tries<5)
        {
            try
            {
                context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, delQuery, delArgs);
                success = true;
                Timber.d("Deleteing form call log %s", phoneNumberFromDB);
            }
            catch (SQLiteException e)
            {
                try
                {
                    Thread.sleep(2000);
                    tries++;
                }
                catch ( InterruptedException myException )
                {
                    tries=Integer.MAX_VALUE;
                }
            }
        }
    }


    /**
     * Parses both strings against the device's country code and compares the E.164 results
     * ignoring case, so a national and an international form of the same number compare equal.
     */
    private boolean numbersAreEqual(Context context, String A, String B) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String countryCode = BlockingManager.getCountryCode(context);

        PhoneNumberLibExtension currentNumber = new PhoneNumberLibExtension(phoneNumberUtil, A, countryCode);
        PhoneNumberLibExtension incomingNumberEl = new PhoneNumberLibExtension(phoneNumberUtil, B, countryCode);
        return currentNumber.getE164().equalsIgnoreCase(incomingNumberEl.getE164());
    }

}
