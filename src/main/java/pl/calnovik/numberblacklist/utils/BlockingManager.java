/*
 * Decides what to do with an incoming call and carries it out. The constructor loads option flags
 * from shared preferences. getPhoneNumberExtended and getPhoneNumber turn a raw number into a
 * PhoneNumber. getCallType and getCallEndAction then classify it using contacts, the outgoing call
 * log, a weekly block plan and the number's own flags. The results feed the overlay services, call
 * ending in blockCall, and ringer changes through AudioManager. The last telephony state, the
 * was-ringing flag and a saved ringer mode are kept in preferences, so separate instances share
 * them across calls.
 */
package pl.calnovik.numberblacklist.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.data.PhoneNumberLibExtension;
import pl.calnovik.numberblacklist.data.Plan;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;
import pl.calnovik.numberblacklist.utils.overlay.CustomOverlay;
import pl.calnovik.numberblacklist.utils.overlay.PostCallOverlay;
import pl.calnovik.numberblacklist.utils.overlay.PreCallOverlay;
import pl.calnovik.utils.fileio.FileIO;
import pl.calnovik.utils.lib.filestorage.FileStorageInternal;
import pl.calnovik.utils.overlay.OverlayService;

import timber.log.Timber;

public class BlockingManager{

	/**
	 * Preference key for a flag that is true while a saved ringer mode is waiting to be put back;
	 * it stops a second save from overwriting the first.
	 */
	private static final String PREF_SHOULD_RESTORE_USER_RINGER = "should_restore_user_settings";
	/**
	 * Preference key holding the AudioManager ringer mode stored by saveUserPhoneState.
	 */
	private static final String PREF_USER_RING_MODE = "user_ring_mode";

    private Context mContext;
	/**
	 * Set only when the application option is active at construction time, and the ringer and mute
	 * methods below read it.
	 */
	private AudioManager mAudioManager;
	private PhoneNumberDBUtil mDBUtil;

	private SharedPreferences mSharedPref;

	private PhoneNumberUtil mPhoneUtil;

	/**
	 * Cached last telephony state; null means not loaded yet, so getPrevState reads it from
	 * preferences on first use.
	 */
	private String mPrevState;
	/**
	 * In-memory copy only, because getWasRinging reloads it from preferences on every call.
	 */
	private boolean mWasRinging;

	//OPTIONS
	private boolean mIsApplicationActive;
	/**
	 * Raw option values filled by readOptions; the is...Active getters below combine them with the
	 * application and blocking switches.
	 */
	private boolean mBlockCallsActive;
	private boolean mShowOverlayActive;
	private boolean mIgnoreFromContactsActive;
	private boolean mBlockUnlistedCallsActive;
	private boolean mDontBlockCalledBeforeActive;
	private boolean mClearCallLogActive;

	/**
	 * Classification shown by the overlays; getCallType returns the first case that matches, in
	 * the order unlisted, contacts, outgoing, list.
	 */
	public enum CallType {
		FROM_LIST,
		UNLISTED,
		FROM_CONTACTS,
		FROM_OUTGOING,
		UNKNOWN
	}

	/**
	 * Action chosen by getCallEndAction and passed to the overlays along with the call type.
	 */
	public enum CallEndAction {
		BLOCK,
		NOTIFY,
		NONE
	}



    /**		@param context - the activity or app context
     *
     */
    public BlockingManager(Context context) {
		// Holds the application context so the manager does not keep the caller's activity alive.
		mContext = context.getApplicationContext();
		mSharedPref = PreferencesHelper.getPref(mContext);
		mDBUtil = new PhoneNumberDBUtil(mContext);
		mPhoneUtil = PhoneNumberUtil.getInstance();
		// Options must be loaded before the active check below, since that check decides whether
		// the audio service is fetched.
		readOptions();
		if(mIsApplicationActive) {
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}

		// Both values are reloaded from preferences by their getters.
		mPrevState = null;
		mWasRinging = false;
    }

	/**
	 * Returns an upper-case ISO country code, trying the network first, then the SIM, then the
	 * device locale; an empty result becomes null. Example: network gives empty, SIM gives "pl",
	 * result "PL".
	 */
	public static String getCountryCode(Context ctx){
		String cc = null;
		TelephonyManager teleMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		cc = teleMgr.getNetworkCountryIso();
		if(cc == null || cc.isEmpty()){
			cc = teleMgr.getSimCountryIso();
		}
		if(cc == null || cc.isEmpty()){
			cc = ctx.getResources().getConfiguration().locale.getCountry();
		}

		if(cc.isEmpty()){
			cc = null;
		}

		// Locale.ENGLISH makes upper-casing independent of the device language.
		cc = (cc == null) ? null : cc.toUpperCase(Locale.ENGLISH);

		return cc;
	}


	/**
	 * Reads preferences only while the cache is null; after that the cached value is returned
	 * until setPrevState replaces it.
	 */
	public String getPrevState(){
		if(mPrevState == null){
			mPrevState = PreferencesHelper.getLastTelephoneState(mContext);
		}
		return mPrevState;
	}

	/**
	 * Updates the cache and persists the value so a newly created manager sees the same state.
	 */
	public void setPrevState(String prevState){
		mPrevState = prevState;
		PreferencesHelper.setLastTelephoneState(mContext, prevState);
	}

	/**
	 * Unlike getPrevState, this rereads preferences every time, so writes made by another instance
	 * are seen.
	 */
	public boolean getWasRinging(){
		mWasRinging = PreferencesHelper.getWasRinging(mContext);
		return mWasRinging;
	}

	public void setWasRinging(boolean wasRinging){
		mWasRinging = wasRinging;
		PreferencesHelper.setWasRinging(mContext, mWasRinging);
	}

	/**
	 * Wraps the raw number with the phone library and the country from getCountryCode, which may
	 * be null.
	 */
	public PhoneNumberLibExtension getPhoneNumberExtended(String number){
		return new PhoneNumberLibExtension(mPhoneUtil, number, getCountryCode(mContext));
	}

	/**
	 * Unlisted numbers get the NUMBER_UNLISTED marker and a localized name. Others are looked up
	 * in the database by their E.164 value. An unknown number gets a new PhoneNumber with action 0
	 * and an empty name, which is returned but not stored.
	 */
	public PhoneNumber getPhoneNumber(Context context, PhoneNumberLibExtension number){
		PhoneNumber phoneNumber = null;
		if(number.isUnlisted()){
			phoneNumber = new PhoneNumber(PhoneNumber.NUMBER_UNLISTED, 0, context.getString(R.string.phone_number_unlisted));
		}else{
			phoneNumber = mDBUtil.getPhoneNumber(number.getE164Long());

			if(phoneNumber == null) {
				phoneNumber = new PhoneNumber(number.getE164Long(), 0, "");
			}else{
				Timber.d("Found in server db");
			}
		}
		return phoneNumber;
	}

	/**
	 * The first match wins. An unlisted number is UNLISTED whatever the options. A contact or
	 * previously dialled number beats the list flags when its option is on. Anything else with
	 * block or notify set is FROM_LIST. nationalLong is used only for the call log lookup.
	 */
	public CallType getCallType(PhoneNumber phoneNumber, long nationalLong){
		CallType callType = null;
		Timber.d("getCallType");
		if(phoneNumber.getNumber() == PhoneNumber.NUMBER_UNLISTED){ //unlisted?
			Timber.d("UNLISTED");
			callType = CallType.UNLISTED;
		} else if(isIgnoreFromContactsActive() && isInContacts(phoneNumber.getNumber())) { //calling from contacts
			Timber.d("FROM_CONTACTS");
			callType = CallType.FROM_CONTACTS;
		} else if(isIgnoreCalledBeforeActive() && isInOutgoingCalls(nationalLong)) { //calling from outgoing calls list
			Timber.d("FROM_OUTGOING");
			callType = CallType.FROM_OUTGOING;
		} else if(phoneNumber.shouldBeBlocked() || phoneNumber.shouldBeNotified()) { //blocked or notified number
			Timber.d("FROM_LIST");
			callType = CallType.FROM_LIST;
		}else{
			Timber.d("default UNKNOWN");
			callType = CallType.UNKNOWN;
		}
		return callType;
	}

	/**
	 * Follows the order of getCallType, with two changes. An active block plan for the current
	 * time blocks every call first, and unlisted numbers are blocked only when that option is on.
	 * Example: a blacklisted number that is also a contact gives NONE when ignoring contacts is
	 * active, otherwise BLOCK.
	 */
	public CallEndAction getCallEndAction(PhoneNumber phoneNumber, long nationalLong){
		CallEndAction action = CallEndAction.NONE;
		Timber.d("getCallEndAction");
		// Checked first, so a plan window overrides the contacts and called-before exceptions.
		if(isBlockCallsActive() && shouldBlockAllForNow()){ //blocking all for current day and hour?
			Timber.d("BLOCK - for given day and hour");
			action = CallEndAction.BLOCK;
		} else if(phoneNumber.getNumber() == PhoneNumber.NUMBER_UNLISTED && isBlockUnlistedCallsActive()) { //unlisted?
			Timber.d("UNLISTED");
			action = CallEndAction.BLOCK;
		} else if(isIgnoreFromContactsActive() && isInContacts(phoneNumber.getNumber())) { //calling from contacts
			Timber.d("NONE");
			action = CallEndAction.NONE;
		} else if(isIgnoreCalledBeforeActive() && isInOutgoingCalls(nationalLong)) { //calling from outgoing calls list
			Timber.d("NONE");
			action = CallEndAction.NONE;
		} else if(phoneNumber.shouldBeBlocked()) { //blacklist
			Timber.d("BLOCK");
			action = CallEndAction.BLOCK;
		}else if(phoneNumber.shouldBeNotified()) { //notify
			Timber.d("NOTIFY");
			action = CallEndAction.NOTIFY;
		}else{
			Timber.d("default NONE");
			action = CallEndAction.NONE;
		}

		return action;
	}

	/**
	 * Reads the saved Plan list on every call and tests whether now falls inside any plan for
	 * today. Times are milliseconds since midnight at minute precision: 14:30 gives
	 * (14*3600+30*60)*1000 = 52200000. Both bounds are inclusive, and a missing list gives false.
	 */
	private boolean shouldBlockAllForNow(){
		// The anonymous TypeToken subclass keeps the generic element type, so the file is read as
		// a list of Plan.
		Type itemsListType = new TypeToken<ArrayList<Plan>>() {}.getType();
		ArrayList<Plan> plans = FileIO.readFromFile(new FileStorageInternal(mContext, Plan.FILENAME), itemsListType);
		boolean isInPlan = false;
        if(plans != null) {
            Calendar c = Calendar.getInstance();
            // Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, and plan day indices are
            // compared on that scale.
            int currentDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            int currentMinute = c.get(Calendar.MINUTE);
            // Computed in int before widening; the largest value, 23:59, is 86340000, well within
            // int range.
            long currentDayInMillis = (currentHour * 60 * 60 + currentMinute * 60) * 1000;

            for (Plan plan : plans) {
                if (plan.getDayIndex() == currentDayOfWeek) {
                    // in day block
                    if (currentDayInMillis >= plan.getTimeFrom() && currentDayInMillis <= plan.getTimeTo()) {
                        // in time block
                        isInPlan = true;
                        break;
                    }
                }
            }
        }

		return isInPlan;
	}

	/**
	 * Asks the database whether the user's own list matches the number and logs the answer.
	 */
	private boolean isBlockedByUser(long number){
		boolean isBlockedByUser = mDBUtil.isMatchingUserNumber(number);
		Timber.d(number + " isBlockedByUser " + isBlockedByUser);
		return isBlockedByUser;
	}

	/**
	 * Looks for any outgoing call log entry whose number ends with the given digits, so entries
	 * stored with or without a country prefix both match. Without READ_CALL_LOG permission, or
	 * when the query returns no cursor, the answer is false.
	 */
	private boolean isInOutgoingCalls(long number){
		//select count(*) from call_log where number like '%number' and type = 2
		final String select = NumberCursor.COL_NUMBER + " LIKE ? AND " + CallLog.Calls.TYPE + " = ?";
		final String[] from = new String[] {
				CallLog.Calls._ID
		};
		// Bound in placeholder order: the suffix pattern, then the outgoing type code.
		final String[] where = new String[] {
				"%" + String.valueOf(number),
				String.valueOf(CallLog.Calls.OUTGOING_TYPE)
		};

		boolean countEntries = false;

        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            Timber.d("no permission to read call log");
        }else {
            // Only the row count matters, so only the _ID column is requested.
            final Cursor c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, from, select, where, null);
            if(c != null) {
                countEntries = c.getCount() > 0;
                c.close();
                Timber.d("isInOutgoingCalls " + countEntries);
            }else{
                Timber.d("can't read call log");
            }
        }

		return countEntries;
	}

	/**
	 * Uses the contacts PhoneLookup filter URI, with the number written as digits and URI-encoded,
	 * so the provider matches it against stored contact numbers. Without READ_CONTACTS, or with a
	 * null cursor, the answer is false.
	 */
	private boolean isInContacts(long number){
		Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(String.valueOf(number)));
		final String[] projection = {ContactsContract.Contacts._ID};
		boolean countEntries = false;


        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            final Cursor c = mContext.getContentResolver().query(filterUri, projection, null, null, null);
            if(c != null) {
                countEntries = c.getCount() > 0;
                c.close();
                Timber.d("isInContacts " + countEntries);
            }
        }
		return countEntries;
	}

	/**
	 * Copies every option from preferences into fields. Call it again after settings change,
	 * because the getters below never reread preferences.
	 */
	public void readOptions(){
		mIsApplicationActive = PreferencesHelper.isApplicationActive(mSharedPref);
		mShowOverlayActive = PreferencesHelper.isOverlayActive(mSharedPref);
		mBlockCallsActive = PreferencesHelper.isBlockingCallsActive(mSharedPref);

		mBlockUnlistedCallsActive = PreferencesHelper.isBlockingUnlistedCallsActive(mSharedPref);
		mDontBlockCalledBeforeActive = PreferencesHelper.isIgnoreCalledBeforeActive(mSharedPref);
		mIgnoreFromContactsActive = PreferencesHelper.isIgnoreFromContactsActive(mSharedPref);
		mClearCallLogActive = PreferencesHelper.isClearCallLogActive(mSharedPref);
	}

	/**
	 * Saves the ringer mode only when no saved mode is pending, so a second call does not
	 * overwrite the mode saved first.
	 */
	public void saveUserPhoneStateWithCheck(){
		boolean shouldBeRestored = mSharedPref.getBoolean(PREF_SHOULD_RESTORE_USER_RINGER, false);
		if(!shouldBeRestored){
			saveUserPhoneState();
		}
	}

	/**
	 * Sets the restore flag and stores the current ringer mode in one commit; commit writes
	 * synchronously, so both values are on disk when this returns.
	 */
	public void saveUserPhoneState(){
		Timber.d("saveUserPhoneState");
		SharedPreferences.Editor prefEditor = mSharedPref.edit();
		prefEditor.putBoolean(PREF_SHOULD_RESTORE_USER_RINGER, true);
		prefEditor.putInt(PREF_USER_RING_MODE, mAudioManager.getRingerMode());
		prefEditor.commit();
	}

	/**
	 * Restores only while a saved mode is pending, so calling it again does nothing until the next
	 * save.
	 */
	public void restoreUserPhoneStateWithCheck(){
		boolean shouldBeRestored = mSharedPref.getBoolean(PREF_SHOULD_RESTORE_USER_RINGER, false);
		if(shouldBeRestored){
			restoreUserPhoneState();
		}
	}

	/**
	 * Applies the saved mode, or normal if none was stored, then clears the flag so the next save
	 * is allowed.
	 */
	public void restoreUserPhoneState(){
		Timber.d("restoreUserPhoneState");
		setRingerType(mSharedPref.getInt(PREF_USER_RING_MODE, AudioManager.RINGER_MODE_NORMAL));
		SharedPreferences.Editor prefEditor = mSharedPref.edit();
		prefEditor.putBoolean(PREF_SHOULD_RESTORE_USER_RINGER, false);
		prefEditor.commit();
	}

	//////////// SETTINGS

	public boolean isApplicationActive() {
		return mIsApplicationActive;
	}

	/**
	 * Every option getter requires the application switch; the unlisted, called-before and
	 * call-log options also require call blocking.
	 */
	public boolean isBlockCallsActive() {
		return isApplicationActive() && mBlockCallsActive;
	}

	public boolean isShowOverlayActive(){
		return isApplicationActive() && mShowOverlayActive;
	}

	public boolean isIgnoreFromContactsActive() {
		return isApplicationActive() && mIgnoreFromContactsActive;
	}

	public boolean isBlockUnlistedCallsActive() {
		return isBlockCallsActive() && mBlockUnlistedCallsActive;
	}

	public boolean isIgnoreCalledBeforeActive() {
		return isBlockCallsActive() && mDontBlockCalledBeforeActive;
	}

	public boolean isClearCallLogActive(){
		return isBlockCallsActive() && mClearCallLogActive;
	}


////////////////////

    public void showPreCallOverlay(CallType callType, CallEndAction callEndAction, PhoneNumber incomingNumber, long timeUsedForProcessingMs){
        // Closes only a leftover post-call overlay before starting the pre-call one, and nothing
        // is shown without the system alert window permission. The number, both enums and the
        // processing time travel as intent extras.
        Timber.d("showPreCallOverlay attempt");
        stopOverlay(false, true);
        if(OverlayService.isSystemAlertPermissionGranted(mContext)) {
            Timber.d("showPreCallOverlay");
            Intent showCallOverlayIntent = new Intent(mContext.getApplicationContext(), PreCallOverlay.class);
            showCallOverlayIntent.putExtra(CustomOverlay.KEY_NUMBER, incomingNumber);
            showCallOverlayIntent.putExtra(CustomOverlay.KEY_CALL_TYPE, callType);
            showCallOverlayIntent.putExtra(CustomOverlay.KEY_CALL_END_ACTION, callEndAction);
            showCallOverlayIntent.putExtra(CustomOverlay.KEY_TIME_USED_FOR_PROCESSING_MS, timeUsedForProcessingMs);
            mContext.startService(showCallOverlayIntent);
        }
    }


	/**
	 * Mirrors the pre-call path: it closes only the pre-call overlay, then starts the post-call
	 * service with the number, type and action, without a processing time.
	 */
	public void showPostCallOverlay(CallType callType, CallEndAction callEndAction, PhoneNumber incomingNumber){
		Timber.d("showPostCallOverlay attempt");
		stopOverlay(true, false);
		if(OverlayService.isSystemAlertPermissionGranted(mContext)) {
			Timber.d("showPostCallOverlay");
			Intent showCallOverlayIntent = new Intent(mContext.getApplicationContext(), PostCallOverlay.class);
			showCallOverlayIntent.putExtra(CustomOverlay.KEY_NUMBER, incomingNumber);
			showCallOverlayIntent.putExtra(CustomOverlay.KEY_CALL_TYPE, callType);
			showCallOverlayIntent.putExtra(CustomOverlay.KEY_CALL_END_ACTION, callEndAction);
			mContext.startService(showCallOverlayIntent);
		}
	}

	public void stopOverlay(){
		stopOverlay(true, true);
	}

	/**
	 * Stopping is a service start request carrying KEY_STOP, sent to each chosen overlay; without
	 * the overlay permission nothing is sent.
	 */
	public void stopOverlay(boolean shouldStopPrecall, boolean shouldStopPostcall) {
		Timber.d("stopCallOverlay stopPre:"+shouldStopPrecall+" stopPost:"+shouldStopPostcall);
		if (OverlayService.isSystemAlertPermissionGranted(mContext)) {
			Timber.d("stopCallOverlay");
			if(shouldStopPrecall) {
				Intent stopCallOverlayIntent = new Intent(mContext.getApplicationContext(), PreCallOverlay.class);
				stopCallOverlayIntent.putExtra(CustomOverlay.KEY_STOP, true);
				mContext.startService(stopCallOverlayIntent);
			}
			if(shouldStopPostcall) {
				Intent stopCallOverlayIntent = new Intent(mContext.getApplicationContext(), PostCallOverlay.class);
				stopCallOverlayIntent.putExtra(CustomOverlay.KEY_STOP, true);
				mContext.startService(stopCallOverlayIntent);
			}
		}
	}

	/**
	 * Ends the current call through the hidden ITelephony service, found by reflection. The
	 * blocked count is only raised if endCall returned without throwing. Any reflection failure, a
	 * missing service or a refused endCall gives false.
	 */
	public boolean blockCall(long numberToCheck) {
		Timber.d("blockCall");
        // Stays true unless an exception is caught; a null service returns false directly.
        boolean isSuccess = true;

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // reaches the hidden ITelephony service through TelephonyManager
            Class<?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
            // getITelephony is not public on TelephonyManager, so setAccessible is needed before
            // invoking it.
            Method getITelephony = telephonyManagerClass.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            ITelephony telephonyService = (ITelephony) getITelephony.invoke(telephonyManager);
            if (telephonyService == null) {
                return false;
            }
            telephonyService.endCall();

            mDBUtil.addBlockedNumberCount(numberToCheck);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (SecurityException e) {
            e.printStackTrace();
            isSuccess = false;
        }
		return isSuccess;

	}

    /**
     * From API 23 the ring stream is muted through adjustStreamVolume, and older versions use
     * setStreamMute. Both paths need mAudioManager, which exists only if the application was
     * active at construction.
     */
    public void setRingMute(boolean isMuted){
        Timber.d("mute " + isMuted);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int mode = isMuted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE;
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, mode, 0);
		} else {
			mAudioManager.setStreamMute(AudioManager.STREAM_RING, isMuted);
		}
	}

    public void setSilentRinger(){
		setRingerType(AudioManager.RINGER_MODE_SILENT);
	}

    public void setVibrationRinger(){
        setRingerType(AudioManager.RINGER_MODE_VIBRATE);
	}

    public void setNormalRinger(){
		setRingerType(AudioManager.RINGER_MODE_NORMAL);
	}

    /**
     * Every ringer change goes through here; the log names the normal, silent and vibrate modes
     * and gives any other value a fallback label.
     */
    private void setRingerType(int ringerMode){
		mAudioManager.setRingerMode(ringerMode);
        Timber.d("RingerType " + (ringerMode == AudioManager.RINGER_MODE_NORMAL ?
                "normal" : (ringerMode == AudioManager.RINGER_MODE_SILENT ? "silent" : (ringerMode == AudioManager.RINGER_MODE_VIBRATE ? "vibrate" : "inne"))));
	}
}
