package pl.calnovik.utils.overlay;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Base service that shows one draggable overlay window through the WindowManager and exposes hooks
 * that subclasses override for touch events. Positions are either screen pixels measured from the
 * top left, or relative pixels measured from the centre of the area below the status bar.
 */
public class OverlayService extends Service {

    public final static int DEFAULT_POSITION_X = 0;
    public final static int DEFAULT_POSITION_Y = 0;

    private static final String TAG = OverlayService.class.getSimpleName();
    /**
     * These hold the last relative position written by setPositionInRelative, not a screen
     * position.
     */
    protected int mLastXLoc = DEFAULT_POSITION_X;
    protected int mLastYLoc = DEFAULT_POSITION_Y;
    protected LinearLayout mOverlay;
    private WindowManager mWindowManager;
    private DisplayMetrics mDisplayMetrics;
    private int mStatusBarHeight;
    private Point mScreenSizeWithoutStatusBar;
    /**
     * When false, move events are still delivered but the overlay stays where it is.
     */
    private boolean mDraggable = true;

    /////
    // ANDROID LIFECYCLE METHOD
    /////

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mDisplayMetrics = getResources().getDisplayMetrics();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // The system will not recreate this service after killing it. The overlay is shown again
        // only through an explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");

        // A service stopped from outside takes its window down too.
        if (mOverlay != null) {
            getWindowManager().removeView(mOverlay);
            mOverlay = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /////
    // OVERLAY TOUCH LISTENERS
    /////

    /**
     * Perform on other action. Used by the overlay touch listener.
     */
    protected void onOtherAction() {
        Log.d(TAG, "onMoveAction");
    }

    /**
     * Perform on start moving action. Perform actions when user start moving overlay. Used by the overlay touch listener
     */
    protected void onStartMoveAction() {
        Log.d(TAG, "onStartMoveAction");
    }

    /**
     * Perform on move action. Used by the overlay touch listener
     */
    protected void onMoveAction() {
        Log.d(TAG, "onMoveAction");
    }

    /**
     * Perform on click action. Perform actions when user clicked overlay. Used by the overlay touch listener
     */
    protected void onClickAction() {
        Log.d(TAG, "onClickAction");
    }

    /////
    // GETTERS and SETTERS
    /////

    public DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    protected void setDraggable(boolean draggable) {
        this.mDraggable = draggable;
    }


    /////
    // COMMON LOGIC METHODS
    /////

    /**
     * Kill the Service with removing window
     */
    protected void closeOverlay() {
        // Focus is cleared before the view is detached, so the window does not keep input focus
        // while it is being removed.
        clearOverlayFocus();

        if (mOverlay != null) {
            mOverlay.setVisibility(View.GONE);

            getWindowManager().removeView(mOverlay);
            // Nulling the field lets createOverlay build a new view later and makes a repeated
            // close skip removal.
            mOverlay = null;
        }

        Log.d(TAG, "closeOverlay stopSelf");

        stopSelf();
    }

    protected void clearOverlayFocus() {
        if (mOverlay == null) {
            Log.d(TAG, "clearOverlayFocus mOverlay is null");
        } else {
            mOverlay.setFocusable(false);
            mOverlay.clearFocus();
        }
    }

    /**
     * Create the overlay view and add it to the window manager, if not created yet.
     *
     * @param layoutId (Resource id of your layout template)
     * @param wmParams (WindowManager params for your overlay)
     * @return mOverlay view
     */
    protected View createOverlay(final int layoutId, WindowManager.LayoutParams wmParams) {

        Log.d(TAG, "createOverlay");

        if (mOverlay == null) {
            // The layout root must be a LinearLayout, or this cast fails. The view is created only
            // once, and later calls return the same instance even if the layout id or params
            // differ.
            mOverlay = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);

            getWindowManager().addView(mOverlay, wmParams);

            // Here is the place where we create mOverlay action
            // We can drag it and click and each of this action is differentiated.
            // So here is implemented onTouch with differentiation between drag and click
            ViewConfiguration.get(mOverlay.getContext());
            // Read once here, so all later taps are measured against the same timeout.
            final int tapTimeout = ViewConfiguration.getTapTimeout();

            mOverlay.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_UP:
                            // A press is a click only when down-to-up lasts less than the tap
                            // timeout. A drag released quickly also counts as a click, and its
                            // move events have already repositioned the view.
                            if ((event.getEventTime() - event.getDownTime()) < tapTimeout) {
                                onClickAction();
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // Every touch starts with this call, whether it turns into a click, a
                            // drag or neither.
                            onStartMoveAction();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (isDraggable()) {
                                // Raw coordinates are screen pixels. They are converted to
                                // relative coordinates before being written into the window
                                // params.
                                setPositionInScreen(mOverlay, (int) event.getRawX(), (int) event.getRawY());

                                onMoveAction();
                            }
                            break;
                        default:
                            onOtherAction();
                            break;
                    }
                    // Every event is consumed, so the rest of the gesture keeps coming to this
                    // listener.
                    return true;
                }
            });
        }

        return mOverlay;
    }


    /**
     * See params in overload method
     *
     * @return WindowManager.LayoutParams
     */
    protected WindowManager.LayoutParams getWindowParamsPhoneType() {
        return getWindowParamsPhoneType(DEFAULT_POSITION_X, DEFAULT_POSITION_Y);
    }


    /**
     * Return Window Params of type TYPE_PHONE
     *
     * @param botCenterPosX Bottom center position params.x [PX]
     * @param botCenterPosY Bottom center position params.y [PX]
     * @return WindowManager.LayoutParams
     */
    protected WindowManager.LayoutParams getWindowParamsPhoneType(int botCenterPosX, int botCenterPosY) {
        return getWindowParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, botCenterPosX, botCenterPosY);
    }


    /**
     * See WindowManager.LayoutParams default values in overload method.
     *
     * @return WindowManager.LayoutParams
     */
    protected WindowManager.LayoutParams getWindowParamsErrorType() {
        return getWindowParamsErrorType(DEFAULT_POSITION_X, DEFAULT_POSITION_Y);
    }


    /**
     * Return Window Params of type TYPE_SYSTEM_ERROR
     *
     * @param botCenterPosX Bottom center position params.x [PX]
     * @param botCenterPosY Bottom center position params.y [PX]
     * @return WindowManager.LayoutParams
     */
    protected WindowManager.LayoutParams getWindowParamsErrorType(int botCenterPosX, int botCenterPosY) {
        return getWindowParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, botCenterPosX, botCenterPosY);
    }


    /**
     * Return Window Params of type TYPE_SYSTEM_ERROR
     *
     * @param width  Width of the content of the window [PX]
     * @param height Height of the content of the window [PX]
     * @param x      X position of the top left corner of the View [PX]
     * @param y      Y position of the top left corner of the View [PX]
     * @return WindowManager.LayoutParams
     */
    protected WindowManager.LayoutParams getWindowParamsErrorType(int width, int height, int x, int y) {
        return getWindowParams(width, height, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, x, y);
    }


    /**
     * Return Window Params of selected type
     *
     * @param width  Width of the content of the window [PX]
     * @param height Height of the content of the window [PX]
     * @param type   Window type [WindowManager.LayoutParams.TYPE]
     * @param x      X position of the top left corner of the View [PX]
     * @param y      Y position of the top left corner of the View [PX]
     * @return WindowManager.LayoutParams
     */
    protected WindowManager.LayoutParams getWindowParams(int width, int height, int type, int x, int y) {

        // Every window gets these flags. It can wake and stay over the lock screen, keeps the
        // screen on, and lets touches outside it reach windows below while reporting them as
        // outside events.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                width,
                height,
                type,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // These are the params with which the mOverlay will be on the screen
        wmParams.x = x;
        // Gravity is not set here, so x and y are interpreted with the default gravity of the
        // params.
        wmParams.y = y;

        return wmParams;
    }


    /**
     * Update WindowManager.LayoutParams of view.
     *
     * @param v        View which params needs to be updated
     * @param wmParams New WindowManager.LayoutParams
     */
    protected void updateViewParams(View v, WindowManager.LayoutParams wmParams) {
        mWindowManager.updateViewLayout(v, wmParams);
    }


    /**
     * See overload method
     *
     * @param v View which params needs to be updated
     * @param p new View screen position [PX]
     */
    protected void setPositionInScreen(View v, Point p) {
        setPositionInScreen(v, p.x, p.y);
    }


    /**
     * Sets translated position with getting actual params, then sets and updates them.
     *
     * @param v       View which params needs to be updated
     * @param toLocXS new View screen x position [PX]
     * @param toLocYS new View screen y position [PX]
     */
    protected void setPositionInScreen(View v, int toLocXS, int toLocYS) {
        Point positionRel = screenToRelative(toLocXS, toLocYS);
        setPositionInRelative(v, positionRel);
    }


    /**
     * See overload method
     *
     * @param v View which params needs to be updated
     * @param p new View relative position [PX]
     */
    protected void setPositionInRelative(View v, Point p) {
        setPositionInRelative(v, p.x, p.y);
    }


    /**
     * Sets relative position with getting actual params, then sets and updates them.
     *
     * @param v       View which params needs to be updated
     * @param toLocXR new View relative x position [PX]
     * @param toLocYR new View relative y position [PX]
     */
    protected void setPositionInRelative(View v, int toLocXR, int toLocYR) {

        // The view must already be attached with WindowManager.LayoutParams, or this cast fails.
        // The params object is changed in place and then re-applied.
        WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams) v.getLayoutParams();

        // The last position is stored before the window is updated, so it is set even if
        // updateViewLayout throws.
        mLastXLoc = toLocXR;
        wmParams.x = toLocXR;

        mLastYLoc = toLocYR;
        wmParams.y = toLocYR;

        mWindowManager.updateViewLayout(v, wmParams);
    }


    /**
     * Returns {@link Point} which contain mOverlay relative center position by calling
     * {@link #getCenterPositionScreen(View) getCenterPositionScreen} method and then
     * calling {@link #screenToRelative(int, int) translate} screen to relative.
     *
     * @return Relative position of view center
     */
    protected Point getCenterPositionRelative() {
        return getCenterPositionRelative(mOverlay);
    }


    /**
     * Returns {@link Point} which contain relative center position by calling
     * {@link #getCenterPositionScreen(View) getCenterPositionScreen} method and then
     * calling {@link #screenToRelative(int, int) translate} screen to relative.
     *
     * @param v View we want to get position
     * @return Relative position of view center
     */
    protected Point getCenterPositionRelative(View v) {
        Point p = getCenterPositionScreen(v);
        return screenToRelative(p.x, p.y);
    }


    /**
     * Returns {@link Point} which contain mOverlay screen center position
     *
     * @return Screen position of view center
     */
    protected Point getCenterPositionScreen() {
        return getCenterPositionScreen(mOverlay);
    }


    /**
     * Returns {@link Point} which contain screen center position of the view
     *
     * @param v View we want to get position
     * @return Screen position of view center, (0,0) if view is null
     */
    protected Point getCenterPositionScreen(View v) {
        Point p = new Point(0, 0);

        if (v != null) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);

            // Half the size is integer division, so an odd width rounds down. For example, a view
            // 101 px wide at x=10 gives a centre x of 60.
            p.x = location[0] + (int) Math.ceil(v.getWidth() / 2);
            p.y = location[1] + (int) Math.ceil(v.getHeight() / 2);
        }

        return p;
    }


    /**
     * @param dimensionPixel measure in dp
     * @return translated measure in pixels
     */
    protected int dpToPx(int dimensionPixel) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive input. For
        // example, 10 dp at density 2.625 is 26.25, which becomes 26.
        return (int) ((dimensionPixel * scale) + 0.5f);
    }

    /////
    // CONVERTERS
    /////

    /**
     * See overload method
     *
     * @param x Relative x mOverlay position [PX]
     * @param y Relative y mOverlay position [PX]
     * @return Screen mOverlay position [PX]
     */
    protected Point relativeToScreen(int x, int y) {
        final int statusBarHeight = getStatusBarHeight();
        final Point viewport = getScreenSizeWithoutStatusBar();

        return relativeToScreen(viewport, statusBarHeight, x, y);
    }


    /**
     * Translate relative position to absolute screen. Which means measuring from top left
     * corner (also accounting status bar).
     *
     * @param screenSizeWithoutStatusBar Screen size without status bar [PX]
     * @param statusBarHeight            Status bar height [PX]
     * @param relativeX                  Relative x mOverlay position [PX]
     * @param relativeY                  Relative y mOverlay position [PX]
     * @return Screen mOverlay position [PX]
     */
    public static Point relativeToScreen(Point screenSizeWithoutStatusBar, int statusBarHeight, int relativeX, int relativeY) {
        // The halving is integer division, so an odd size rounds down. With an area of 1080x1845
        // and a bar of 75, relative (0,0) maps to screen (540, 997).
        int xScreen = (int) Math.ceil(screenSizeWithoutStatusBar.x / 2) + relativeX;
        int yScreen = statusBarHeight + (int) Math.ceil(screenSizeWithoutStatusBar.y / 2) + relativeY;

        return new Point(xScreen, yScreen);
    }


    /**
     * See overload method
     *
     * @param toLocXS Screen x mOverlay position [PX]
     * @param toLocYS Screen y mOverlay position [PX]
     * @return Relative mOverlay position [PX]
     */
    protected Point screenToRelative(int toLocXS, int toLocYS) {

        final int statusBarHeight = getStatusBarHeight();
        final Point viewport = getScreenSizeWithoutStatusBar();

        return screenToRelative(viewport, statusBarHeight, toLocXS, toLocYS);
    }


    /**
     * Translate absolute screen position to relative. Which means the origin is always due to the
     * {@link #getScreenSizeWithoutStatusBar() mScreenSizeWithoutStatusBar} which we can get by
     * calling. It is a {@link Point} without status bar.
     * <p/>
     * Also we have to take into account status bar {@link #getStatusBarHeight() mStatusBarHeight}.
     * Parameters we can get by calling appropriate getters of this class.
     *
     * @param toLocXS Screen x mOverlay position [PX]
     * @param toLocYS Screen y mOverlay position [PX]
     * @return Relative mOverlay position [PX]
     */
    public static Point screenToRelative(Point screenSizeWithoutStatusBar, int statusBarHeight, int toLocXS, int toLocYS) {
        // This is the inverse of relativeToScreen. With a 1080x1845 area and a 75 px bar, the
        // centre is (540, 75 + 922) = (540, 997). Screen point (600, 1000) therefore maps to
        // relative (60, 3).
        int xRelative = toLocXS - (int) Math.ceil(screenSizeWithoutStatusBar.x / 2);
        int yRelative = toLocYS - statusBarHeight - (int) Math.ceil(screenSizeWithoutStatusBar.y / 2);

        return new Point(xRelative, yRelative);
    }


    /////
    // SCREEN - RELATED METHODS
    /////

    /**
     * Get the height of status bar. It is calculated on first call as the difference between
     * the display height and the smaller dimension of the largest current size range, then cached.
     *
     * @return height of Status Bar [PX]
     */
    public int getStatusBarHeight() {

        // Zero means "not yet computed". If the measurement itself comes out as 0, it is
        // recomputed on every call instead of being cached.
        if (mStatusBarHeight == 0) {
            final Point viewport = new Point();
            final Point screenSize = new Point();
            final Point realScreenSize = new Point();
            int width = 0;

            mWindowManager.getDefaultDisplay().getSize(viewport);
            mWindowManager.getDefaultDisplay().getCurrentSizeRange(screenSize, realScreenSize);

            // Takes the smaller side of the largest size range. The display height minus that side
            // is taken to be the status bar height. For example, with a height of 1920 and a
            // smaller side of 1845, the result is 75.
            width = (realScreenSize.x <= realScreenSize.y) ? realScreenSize.x : realScreenSize.y;

            // Both values are in pixels, so the cached result is tied to the display state at the
            // first call. It is not refreshed on rotation.
            mStatusBarHeight = viewport.y - width;
        }

        return mStatusBarHeight;
    }


    /**
     * Get the display size with the status bar height subtracted from its height.
     * Calculated on first call, then cached.
     *
     * @return {@code Point} with x and y screen size.
     */
    public Point getScreenSizeWithoutStatusBar() {
        // Cached on first use like the status bar height, so later changes in display size are not
        // reflected.
        if (mScreenSizeWithoutStatusBar == null) {
            Point viewport = new Point();
            mWindowManager.getDefaultDisplay().getSize(viewport);

            // For example, a 1080x1920 display with a 75 px bar gives 1080x1845.
            viewport.y -= getStatusBarHeight();

            mScreenSizeWithoutStatusBar = viewport;
        }

        return mScreenSizeWithoutStatusBar;
    }


    /**
     * @return {@link Point} which is default center of the screen. (0,0)
     */
    public Point getDefaultRelativeCenter() {
        return new Point(0, 0);
    }


    /**
     * Not that simple. Getting window size-> window size = screen - status bar
     *
     * @return default center of screen
     */
    public Point getDefaultScreenCenter() {
        Point windowSize = getScreenSizeWithoutStatusBar();
        int statusBarHeight = getStatusBarHeight();

        // This uses float division, so an odd size rounds up. With 1080x1845 and a 75 px bar, it
        // gives (540, 998), one pixel below what relativeToScreen(0,0) returns for the same sizes.
        return new Point(
                (int) Math.ceil(windowSize.x / 2F),
                (int) Math.ceil((windowSize.y / 2F) + statusBarHeight)
        );
    }


    ////
    // COMMON STATIC HELPER METHODS
    ////

    /**
     * Method created for checking if user granted draw over applications / system alert dialog
     * display system permission. This method is available since API 23.
     *
     * @param context application context
     * @return true below API 23, otherwise whether the permission is granted
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isSystemAlertPermissionGranted(Context context) {
        // Before API 23 the permission is granted at install time, so true is returned without
        // calling the API 23 check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }


    public static boolean isServiceRunning(Context context, String serviceClassName){
        boolean isRunning = false;

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : services) {
            Log.d(TAG, service.process);
            // The name must be the fully qualified class name to match, and the first match stops
            // the loop.
            if (service.service.getClassName().equals(serviceClassName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }


}
