/*
 * Shows the caller's name and formatted number in an overlay soon after an incoming call starts,
 * and removes it after 60 seconds or when the close button is tapped. onStartCommand reads the
 * same three extras as the post-call overlay and posts showPreCallOverlay with a delay shortened
 * by the processing time reported in the intent. showPreCallOverlay builds or reuses the view,
 * arms the close message and fills the fields.
 */
package pl.calnovik.numberblacklist.utils.overlay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.utils.BlockingManager;

import timber.log.Timber;

public class PreCallOverlay extends CustomOverlay {

	private Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Timber.d("onCreate");
		
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case PRE_CALL_CLOSE_TIMER:
					Timber.d("PRE_CALL_CLOSE_TIMER closing!");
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
    public int onStartCommand(Intent intent, int flags, int startId) {
		Timber.d("onStartCommand");
		
    
		if (intent != null && !intent.getExtras().getBoolean(KEY_STOP, false)) {
			//if the service is stopped, we shouldn't show overlay
			
			mNumber = (PhoneNumber)intent.getExtras().getSerializable(KEY_NUMBER);
			mCallType = (BlockingManager.CallType)intent.getExtras().getSerializable(KEY_CALL_TYPE);
			mCallEndAction = (BlockingManager.CallEndAction)intent.getExtras().getSerializable(KEY_CALL_END_ACTION);

			if (mNumber != null && mCallType != null && mCallEndAction != null) {
				// A missing processing time counts as 0, which gives the full one-second delay.
				long timeUsed = intent.getExtras().getLong(KEY_TIME_USED_FOR_PROCESSING_MS, 0);
				Timber.d("Time used for processing " + timeUsed);
				
				// Subtracting the processing time keeps the total wait near
				// PRE_CALL_SHOW_DELAY_MS: 300 ms used gives a 700 ms delay, and 1500 ms used
				// clamps to 0, so the overlay shows at once.
				long showDelay = PRE_CALL_SHOW_DELAY_MS - timeUsed;
				if (showDelay < 0) {
					showDelay = 0;
				}
				
				// The show is posted to the handler; a stop request before it runs drops it.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showPreCallOverlay();
					}
				}, showDelay);
			} else {
				Timber.d("data from intent not complete");	
				// Drops any pending show runnable and close message before closing, so a queued
				// show cannot reopen the overlay.
				mHandler.removeCallbacksAndMessages(null);
				closeOverlay();
			}
		} else {
			Timber.d("null intent");
			mHandler.removeCallbacksAndMessages(null);
			closeOverlay();
		}
		return START_NOT_STICKY;	
	}
	
	private void showPreCallOverlay() {
		Timber.d("showPreCallOverlay");
		
		if (mOverlay == null) {
			createOverlay(R.layout.overlay_base, R.layout.overlay_pre, getCustomWindowParamsErrorType());
		}

		Timber.d("PRE_CALL_CLOSE_TIMER starting!");
		// Nothing in this class cancels the close message on user interaction; a repeated show
		// restarts the 60-second countdown.
		mHandler.removeMessages(PRE_CALL_CLOSE_TIMER);
		mHandler.sendEmptyMessageDelayed(PRE_CALL_CLOSE_TIMER, END_SERVICE_PRE_CALL_AFTER_MS);
		setFields();
		mOverlay.setVisibility(View.VISIBLE);
    }
	
	private void setFields() {
		Timber.d("setFields");

		if (mOverlay == null) {
			Timber.d("setFields mOverlay is null");
			return;
		}

		String nameToDisplay = mNumber.getName();
		
		TextView tvNumberName = (TextView)mOverlay.findViewById(R.id.tv_pre_number_name);
		TextView tvNumber = (TextView)mOverlay.findViewById(R.id.tv_pre_number);
		ImageButton btnClose = (ImageButton)mOverlay.findViewById(R.id.ib_overlay_close);
		
		// The name row is hidden for a null or empty name, or when the stored number equals
		// NUMBER_UNLISTED, even if a name is present.
		if (nameToDisplay == null || nameToDisplay.isEmpty() || mNumber.getNumber() == PhoneNumber.NUMBER_UNLISTED) {
			tvNumberName.setText("");
			tvNumberName.setVisibility(View.GONE);
		} else {
			tvNumberName.setText(nameToDisplay);
			tvNumberName.setVisibility(View.VISIBLE);
		}
		
		String numberToDisplay;
		// The number text follows the call type instead, so UNLISTED calls show the unlisted
		// label.
		if (mCallType == BlockingManager.CallType.UNLISTED) {
			numberToDisplay = getString(R.string.phone_number_unlisted);
		} else {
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
	}
}
