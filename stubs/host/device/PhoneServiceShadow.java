/*
 * Stand-in for the device's phone service: TelephonyManager's hidden getITelephony() hands out a
 * service whose endCall() ends the current call, putting the call state back to idle.
 */
package device;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class PhoneServiceShadow extends ShadowTelephonyManager {

    private static final ITelephony PHONE_SERVICE = new ITelephony() {
        @Override
        public boolean endCall() {
            TelephonyManager telephonyManager =
                    RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
            PhoneServiceShadow shadow = Shadow.extract(telephonyManager);
            boolean inCall = shadow.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            shadow.setCallState(TelephonyManager.CALL_STATE_IDLE);
            return inCall;
        }
    };

    @Implementation
    protected static ITelephony getITelephony() {
        return PHONE_SERVICE;
    }
}
