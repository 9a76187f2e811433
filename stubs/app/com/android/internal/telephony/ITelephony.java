/*
 * Stand-in for the device's hidden phone service interface (com.android.internal.telephony), which
 * the SDK does not publish: only the member that the app calls. On a device the system's own
 * interface is loaded instead; under Robolectric stubs/host hands in an implementation.
 */
package com.android.internal.telephony;

public interface ITelephony {

    /**
     * Ends the current call; true when there was one to end.
     */
    boolean endCall();
}
