/*
 * Shared base for the pre-call and post-call overlay services. It defines the intent extra keys
 * and handler message codes that the subclasses use, formats a stored number for display and
 * inflates a subclass layout into the common frame. It also keeps the overlay's vertical position
 * between service runs: onDestroy stores the last Y, and getCustomWindowParamsErrorType reads it
 * back.
 */
package pl.calnovik.numberblacklist.utils.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.data.PhoneNumberLibExtension;
import pl.calnovik.numberblacklist.utils.BlockingManager;
import pl.calnovik.numberblacklist.utils.PreferencesHelper;
import pl.calnovik.utils.overlay.OverlayService;

public abstract class CustomOverlay extends OverlayService {

	/**
	 * Extra keys that the subclasses' onStartCommand reads from the starting intent; a true
	 * KEY_STOP makes them close instead of showing.
	 */
	public static final String KEY_STOP = "stopOverlay";
	public static final String KEY_NUMBER = "incomingNumber";
	public static final String KEY_CALL_TYPE = "callType";
	public static final String KEY_CALL_END_ACTION = "callEndAction";
	public static final String KEY_TIME_USED_FOR_PROCESSING_MS = "timeUsed";

	public static final long CALL_DURATION_TO_IGNORE_POST_OVERLAY = 60 * 1000;

	/**
	 * Auto-close delays of 60 s for the pre-call overlay and 30 s for the post-call one.
	 */
	protected static final long END_SERVICE_PRE_CALL_AFTER_MS = 60 * 1000;
	protected static final long END_SERVICE_POST_CALL_AFTER_MS = 30 * 1000;
	/**
	 * Message what codes for each subclass's auto-close handler.
	 */
	protected static final int PRE_CALL_CLOSE_TIMER = 1;
	protected static final int POST_CALL_CLOSE_TIMER = 2;
	protected static final int PRE_CALL_SHOW_DELAY_MS = 1000;

	protected static final String DIGIT_SEPARATOR = " ";

	protected PhoneNumber mNumber;
	protected BlockingManager.CallType mCallType;
	protected BlockingManager.CallEndAction mCallEndAction;


	 @SuppressLint("NewApi")
		protected String formatNumber(long number) {
	    	String strNumber = String.valueOf(number);
	    	PhoneNumberUtil util = PhoneNumberUtil.getInstance();
	    	PhoneNumberLibExtension numb = new PhoneNumberLibExtension(
					util, strNumber, BlockingManager.getCountryCode(getApplicationContext()));
	    	String temp = numb.getE164();
	    	String sufix = String.valueOf(numb.getNationalLong());
	    	if (sufix.length() == 9) {
		    	String sufixTemp = "";
		    	String rest = sufix;
	    		while (rest.length() > 0) {	    	
			    	//divide into groups of 3 digits
			    	sufixTemp = rest.substring(Math.max(0, rest.length() - 3)) + " " + sufixTemp;
			    	rest = rest.substring(0, Math.max(0, rest.length() - 3));
			    }
		    	temp = temp.replace(sufix, " " + sufixTemp);
	    	} else {
	    		temp = temp.replace(sufix, " " + sufix);
	    	}
		return temp;
		}
	   
		protected View createOverlay(int baseLayout, int customLayout, final WindowManager.LayoutParams params) {
			// Builds the shared frame through the inherited two-argument createOverlay, then
			// inflates the subclass layout into its ll_overlay_content container; callers here
			// read mOverlay afterwards rather than this return value.
			View base = createOverlay(baseLayout, params);
			LinearLayout content = (LinearLayout)base.findViewById(R.id.ll_overlay_content);
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(customLayout, content);
			return base;
		}
		
		protected WindowManager.LayoutParams getCustomWindowParamsErrorType() {
	    	int x,y;
	    	x = 0;
	    	// Only Y is restored; X is fixed at 0 because the window spans the full width.
	    	y = PreferencesHelper.getOverlayY(getApplicationContext());
	    	return super.getWindowParamsErrorType(
	    				WindowManager.LayoutParams.MATCH_PARENT, 
	    				WindowManager.LayoutParams.WRAP_CONTENT, 
	    				x, 
	    				y);
	    }
	    
	    @Override
		public void onDestroy() {
			// Stores only when the last position is not 0,0, so such a position does not overwrite
			// the previously saved Y.
			if (mLastXLoc != 0 || mLastYLoc != 0) {
				PreferencesHelper.setOverlayY(getApplicationContext(), mLastYLoc);
			}
			super.onDestroy();
		}
}
