/*
 * Application subclass that only defers to the default startup.
 */
package pl.calnovik.numberblacklist;

import android.app.Application;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
