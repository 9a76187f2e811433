/*
 * Stand-in for the device, part of the Robolectric host: runs a test or the start with the app's
 * own declaration of the hidden phone service interface (SDK 35's copy lacks endCall) and with the
 * call log and contacts providers of DeviceProvider registered.
 */
package device;

import android.provider.CallLog;
import android.provider.ContactsContract;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

public class DeviceRunner extends RobolectricTestRunner {

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.android.internal.telephony.ITelephony")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            // Each test gets freshly created providers and so starts with an empty call log and no
            // contacts, unlike a device.
            Robolectric.setupContentProvider(DeviceProvider.class, CallLog.AUTHORITY);
            Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        }
    }
}
