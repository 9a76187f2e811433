/*
 * Shows an overlay after a call that was not blocked, offering to block the caller. For an
 * unlisted call it offers to turn on blocking of all unlisted calls; otherwise the user can type a
 * name and save the number with the block action. onStartCommand takes the number, call type and
 * end action from the intent. showPostCallOverlay builds or reuses the view and arms a 30-second
 * close message, and setFields wires the buttons. Touching, moving or tapping into the name field
 * removes that message, so the overlay then stays until the user closes it or acts.
 */
package pl.calnovik.numberblacklist.utils.overlay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.data.PhoneNumberLibExtension;
import pl.calnovik.numberblacklist.utils.BlockingManager;
import pl.calnovik.numberblacklist.utils.PreferencesHelper;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;
import pl.calnovik.utils.overlay.OverlayEditText;

import timber.log.Timber;

public class PostCallOverlay extends CustomOverlay {

	/**
	 * Created in onCreate and bound to that thread's looper; onStartCommand and every listener use
	 * it, so they need onCreate to have run first.
	 */
	private Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Timber.d("onCreate");
		
		mHandler = new Handler(new Handler.Callback() {			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case POST_CALL_CLOSE_TIMER:
					Timber.d("POST_CALL_CLOSE_TIMER closing!");
					closeOverlay();
					break;
					
				default:
					break;
				}
				
				return true;
			}
		});
	}
	
    @Override
    protected void onOtherAction() {
    	super.onOtherAction();
    	// Removing the pending close message keeps the overlay up until it is closed explicitly;
    	// the move and click handlers below do the same.
    	mHandler.removeMessages(POST_CALL_CLOSE_TIMER);
    	Timber.d("POST_CALL_CLOSE_TIMER Aborted - user interaction with overlay(other)");
    }

    @Override
    protected void onMoveAction() {
    	super.onMoveAction();
    	mHandler.removeMessages(POST_CALL_CLOSE_TIMER);
    	Timber.d("POST_CALL_CLOSE_TIMER Aborted - user interaction with overlay(move)");
    }

    @Override
    protected void onClickAction() {
    	super.onClickAction();
    	mHandler.removeMessages(POST_CALL_CLOSE_TIMER);
    	Timber.d("POST_CALL_CLOSE_TIMER Aborted - user interaction with overlay(click)");
    }
    
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		Timber.d("onStartCommand");
		
		if (intent != null && !intent.getExtras().getBoolean(KEY_STOP, false)) {
			//if the service is stopped, we shouldn't show overlay
			
			mNumber = (PhoneNumber)intent.getExtras().getSerializable(KEY_NUMBER);
			mCallType = (BlockingManager.CallType)intent.getExtras().getSerializable(KEY_CALL_TYPE);
			mCallEndAction = (BlockingManager.CallEndAction)intent.getExtras().getSerializable(KEY_CALL_END_ACTION);
			
			// All three extras are required; if any is missing, the overlay closes rather than
			// showing partial data.
			if (mNumber != null && mCallType != null && mCallEndAction != null) {
				showPostCallOverlay();
			} else {
				Timber.d("data from intent not complete");	
				closeOverlay();
			}
		} else {
			Timber.d("null intent");
			closeOverlay();
		}
		// With START_NOT_STICKY the system does not restart the service for this command if the
		// process is killed.
		return START_NOT_STICKY;	
	}
	
	private void showPostCallOverlay() {
		Timber.d("showPostCallOverlay");

		// A call that already ended with BLOCK needs no offer, so nothing is shown.
		if (mCallEndAction == BlockingManager.CallEndAction.BLOCK) {
			Timber.d("number already blocked - closeOverlay");
			closeOverlay();
		} else {
			// A later start command reuses the existing view and only refreshes its fields.
			if (mOverlay == null) {
				createOverlay(R.layout.overlay_base, R.layout.overlay_post, getCustomWindowParamsErrorType());
			}

			Timber.d("number not yet blocked");
			Timber.d("POST_CALL_CLOSE_TIMER starting!");
			// Removing first keeps a single pending close message, so each show restarts the full
			// 30-second countdown.
			mHandler.removeMessages(POST_CALL_CLOSE_TIMER);
			mHandler.sendEmptyMessageDelayed(POST_CALL_CLOSE_TIMER, END_SERVICE_POST_CALL_AFTER_MS);
			setFields();
			mOverlay.setVisibility(View.VISIBLE);
		}
    }
	
	private void setFields() {
		Timber.d("setFields");

		if (mOverlay == null) {
			Timber.d("setFields mOverlay is null");
			return;
		}
		final OverlayEditText etNumberName = (OverlayEditText)mOverlay.findViewById(R.id.et_post_number_name);
		TextView tvNumber = (TextView)mOverlay.findViewById(R.id.tv_post_number);
		Button btnUnlisted = (Button)mOverlay.findViewById(R.id.b_block_unlisted);
		Button btnBlock = (Button)mOverlay.findViewById(R.id.b_block);
		ImageButton btnClose = (ImageButton)mOverlay.findViewById(R.id.ib_overlay_close);

		final String numberToDisplay;
		
		// Unlisted calls have no number to save, so only the block-unlisted button is shown and
		// the name field and block button are hidden.
		if (mCallType == BlockingManager.CallType.UNLISTED) {
			btnUnlisted.setVisibility(View.VISIBLE);
			btnUnlisted.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Timber.d("submit_unlisted onClick");
					actionBlockUnlisted();
				}
			});
			etNumberName.setVisibility(View.GONE);
			btnBlock.setVisibility(View.GONE);
			numberToDisplay = getString(R.string.phone_number_unlisted);
		} else {
			etNumberName.setVisibility(View.VISIBLE);
			btnBlock.setVisibility(View.VISIBLE);
			btnUnlisted.setVisibility(View.GONE);
			
			// When the keyboard hides, the window goes back to full width and content height at
			// the saved Y and becomes draggable again (the argument is always true inside this
			// branch).
			OverlayEditText.KeyboardListener l = new OverlayEditText.KeyboardListener() {
				@Override
				public void onStateChanged(OverlayEditText v,
						boolean keyboardVisible) {
					Timber.d("OverlayEditText onStateChanged " + keyboardVisible);
					if (!keyboardVisible) {
					    updateViewParams(mOverlay, getCustomWindowParamsErrorType());
					    setDraggable(!keyboardVisible);
					}
				}
			};
			
			etNumberName.setOnKeyboardListener(l);
			
			etNumberName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The first tap while draggable expands the window to fill the screen,
					// anchored at the bottom, stops dragging and cancels auto-close. Further taps
					// do nothing until the keyboard listener makes the window draggable again.
					if (isDraggable()) {
					    WindowManager.LayoutParams params = getWindowParamsErrorType(
					            		WindowManager.LayoutParams.MATCH_PARENT, 
					            		WindowManager.LayoutParams.MATCH_PARENT, 
					            		0, 0);
					    params.gravity = Gravity.BOTTOM;
					    updateViewParams(mOverlay, params);
					    setDraggable(false);

					    mHandler.removeMessages(POST_CALL_CLOSE_TIMER);
					    Timber.d("POST_CALL_CLOSE_TIMER Aborted - user interaction with editText");
					}
				}
			});

			btnBlock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Timber.d("onClick btnBlock");
					actionMarkNumber();
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etNumberName.getWindowToken(), 0);
				}
			});
			
			numberToDisplay = formatNumber(mNumber.getNumber());																						 
		}
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Timber.d("close onClick");
				closeOverlay();
			}
		});

		tvNumber.setText(numberToDisplay);
		
		// Leaves the name field unfocused each time the fields are filled.
		etNumberName.clearFocus();
	}

	private void actionBlockUnlisted() {
		Timber.d("actionBlockUnlisted");
		// Turns on the global setting for blocking unlisted calls; no number is stored.
		PreferencesHelper.setBlockingUnlistedCallsActive(this, true);
		closeOverlay();
	}
	
	private void actionMarkNumber() {
		String phoneNumber = String.valueOf(mNumber.getNumber());
		EditText etName = (EditText)mOverlay.findViewById(R.id.et_post_number_name);
		// The name is saved as typed, an empty string included.
		String numberRealName = etName.getText().toString();
		
		//try to parse
    	PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		// Reparses the raw number with the device country code so both branches key the database
		// by the same E.164 long.
		PhoneNumberLibExtension parsedNumber = new PhoneNumberLibExtension(
				util, phoneNumber, BlockingManager.getCountryCode(getApplicationContext()));
		
		PhoneNumberDBUtil db = new PhoneNumberDBUtil(this);
    	
    	//if number not in db - add
    	if (!db.isMatchingUserNumber(parsedNumber.getE164Long())) {
    		db.addUserPhoneNumber(parsedNumber.getE164Long(), PhoneNumber.getActionTypeForBlock(), numberRealName);
    	}
    	//if a number is in db - update action and name
    	else {
    		db.changeActionAndNameForUserPhoneNumber(parsedNumber.getE164Long(), PhoneNumber.getActionTypeForBlock(), numberRealName);
    	}

		closeOverlay();
	}
}
