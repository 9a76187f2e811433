/*
 * Exercises the pre-call and post-call overlay services that BlockingManager starts, plus
 * OverlayService's coordinate conversion. A test asks BlockingManager for an overlay, takes the
 * intent it sent from Host.shows, and starts the named service with it through Robolectric. The
 * overlay view is read from the service's mOverlay field, which is null while nothing is shown.
 * Main-looper time is moved forward to check delayed display and automatic closing. Database rows
 * and preferences are read back after button taps.
 */
package pl.calnovik.numberblacklist;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import device.DeviceRunner;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.utils.BlockingManager;
import pl.calnovik.numberblacklist.utils.BlockingManager.CallEndAction;
import pl.calnovik.numberblacklist.utils.BlockingManager.CallType;
import pl.calnovik.numberblacklist.utils.PreferencesHelper;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;
import pl.calnovik.numberblacklist.utils.overlay.PostCallOverlay;
import pl.calnovik.numberblacklist.utils.overlay.PreCallOverlay;
import pl.calnovik.utils.overlay.OverlayEditText;
import pl.calnovik.utils.overlay.OverlayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class OverlayTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private BlockingManager mManager;

    @Before
    public void setUp() {
        Host.reset();
        // Overlay drawing is allowed before every test, and a new BlockingManager is built each
        // time.
        ShadowSettings.setCanDrawOverlays(true);
        mManager = new BlockingManager(mApp);
    }

    /** Starts the overlay service with the intent that BlockingManager sent to show it. */
    private <T extends Service> T start(Class<T> type) {
        // Uses the first intent Host.shows recorded, so each call should follow its own show
        // request. create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0
        // and start id 1.
        Intent intent = Host.shows(mApp).get(0);
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        return controller.get();
    }

    /**
     * Read by reflection; null there means no overlay is on screen.
     */
    private static View overlay(Service service) {
        return ReflectionHelpers.getField(service, "mOverlay");
    }

    /**
     * Returns null for any view that is not VISIBLE, so a hidden label or button can be checked
     * with assertNull.
     */
    private static String text(View overlay, int id) {
        TextView view = overlay.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void preCallOverlayShowsCallerAndClosesOnButtonOrAfterAMinute() {
        // With 300 as the last argument, nothing is shown right after start, but the overlay is
        // attached once 700 ms of looper time pass.
        mManager.showPreCallOverlay(CallType.FROM_LIST, CallEndAction.NOTIFY, new PhoneNumber(16505550123L, 1, "Shop"), 300);
        PreCallOverlay service = start(PreCallOverlay.class);
        assertNull(overlay(service));
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        View overlay = overlay(service);
        assertTrue(overlay.isAttachedToWindow());
        assertEquals("Shop", text(overlay, R.id.tv_pre_number_name));
        // A listed number is shown as "+1 " plus its digits, with its stored name on the line
        // above.
        assertEquals("+1 6505550123", text(overlay, R.id.tv_pre_number));
        // Close removes the view, clears mOverlay and makes the service stop itself.
        Host.click(overlay.findViewById(R.id.ib_overlay_close));
        assertNull(overlay(service));
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // For an unlisted call (-1) the name line is hidden and the number line shows "Unlisted".
        mManager.showPreCallOverlay(CallType.UNLISTED, CallEndAction.NOTIFY, new PhoneNumber(-1L, 0, "Unlisted"), 2000);
        service = start(PreCallOverlay.class);
        Host.idle();
        assertNull(text(overlay(service), R.id.tv_pre_number_name));
        assertEquals("Unlisted", text(overlay(service), R.id.tv_pre_number));
        // The overlay stays attached through 59 seconds of looper time and is gone one second
        // later.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(overlay(service).isAttachedToWindow());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(overlay(service));

        mManager.showPreCallOverlay(CallType.FROM_LIST, CallEndAction.NOTIFY, new PhoneNumber(16505550123L, 1, "Shop"), 0);
        service = start(PreCallOverlay.class);
        // A further start command carrying the stopOverlay extra closes an overlay that is already
        // shown.
        service.onStartCommand(new Intent().putExtra("stopOverlay", true), 0, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(overlay(service));
    }

    @Test
    public void postCallOverlayBlocksTheNumberUnderTheTypedName() {
        PhoneNumberDBUtil db = new PhoneNumberDBUtil(mApp);
        // The number starts with action type 1 and the name Old.
        db.addUserPhoneNumber(16505550123L, 1, "Old");
        mManager.showPostCallOverlay(CallType.FROM_LIST, CallEndAction.NOTIFY, new PhoneNumber(16505550123L, 1, "Old"));
        PostCallOverlay service = start(PostCallOverlay.class);
        View overlay = overlay(service);
        assertEquals("+1 6505550123", text(overlay, R.id.tv_post_number));
        // For a listed number the button for blocking unlisted calls is hidden.
        assertNull(text(overlay, R.id.b_block_unlisted));

        OverlayEditText name = overlay.findViewById(R.id.et_post_number_name);
        // Tapping the name field turns dragging off; IME Done turns it back on.
        Host.click(name);
        assertFalse(service.isDraggable());
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(service.isDraggable());
        // An untouched post-call overlay is gone after 30 seconds, as the next test shows. This
        // one is still attached, so using the name field keeps it open.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(overlay.isAttachedToWindow());

        name.setText("Spammer");
        // Block saves action type 2 and the typed name in place of Old, then closes the overlay.
        Host.click(overlay.findViewById(R.id.b_block));
        assertNull(overlay(service));
        assertEquals(2, db.getPhoneNumber(16505550123L).getActionType());
        assertEquals("Spammer", db.getPhoneNumber(16505550123L).getName());

        // A number that is not stored yet is added with action type 2 when Block is tapped.
        mManager.showPostCallOverlay(CallType.UNKNOWN, CallEndAction.NONE, new PhoneNumber(16505550199L, 0, ""));
        service = start(PostCallOverlay.class);
        Host.click(overlay(service).findViewById(R.id.b_block));
        assertEquals(2, db.getPhoneNumber(16505550199L).getActionType());
    }

    @Test
    public void postCallOverlayClosesAfterHalfAMinuteAndOffersUnlistedBlocking() {
        mManager.showPostCallOverlay(CallType.UNLISTED, CallEndAction.NONE, new PhoneNumber(-1L, 0, "Unlisted"));
        PostCallOverlay service = start(PostCallOverlay.class);
        View overlay = overlay(service);
        assertEquals("Unlisted", text(overlay, R.id.tv_post_number));
        // For an unlisted call the regular Block button is hidden, and the overlay closes by
        // itself after 30 seconds.
        assertNull(text(overlay, R.id.b_block));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNull(overlay(service));

        mManager.showPostCallOverlay(CallType.UNLISTED, CallEndAction.NONE, new PhoneNumber(-1L, 0, "Unlisted"));
        service = start(PostCallOverlay.class);
        // This button turns on the setting for blocking unlisted calls and closes the overlay.
        Host.click(overlay(service).findViewById(R.id.b_block_unlisted));
        assertTrue(PreferencesHelper.isBlockingUnlistedCallsActive(mApp));
        assertNull(overlay(service));
    }

    @Test
    public void overlayWindowIsDraggedAndKeepsItsHeight() {
        mManager.showPostCallOverlay(CallType.UNKNOWN, CallEndAction.NONE, new PhoneNumber(16505550123L, 0, ""));
        Intent intent = Host.shows(mApp).get(0);
        // Kept as its own controller, rather than through start(), so the test can destroy the
        // service at the end.
        ServiceController<PostCallOverlay> controller = Robolectric.buildService(PostCallOverlay.class, intent)
                .create().startCommand(0, 1);
        PostCallOverlay service = controller.get();
        View overlay = overlay(service);

        long down = SystemClock.uptimeMillis();
        // Down at (1,1), a move to (200,300), then up there. The window's x and y must match
        // screenToRelative of that raw point, using the service's own viewport and status bar
        // height.
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, 200, 300, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, 200, 300, 0));
        Point expected = OverlayService.screenToRelative(service.getScreenSizeWithoutStatusBar(),
                service.getStatusBarHeight(), 200, 300);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(expected.x, params.x);
        assertEquals(expected.y, params.y);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(overlay.isAttachedToWindow());

        // Destroying the service stores the dragged y in preferences and detaches the view.
        controller.destroy();
        assertEquals(expected.y, PreferencesHelper.getOverlayY(mApp));
        assertFalse(overlay.isAttachedToWindow());
    }

    @Test
    public void screenAndRelativePositionsConvertBothWays() {
        // Viewport 1080x1845 with a 75 px status bar. Relative (0,0) is the centre: 1080/2 = 540
        // and 1845/2 + 75 = 997 after truncation. Screen (600,1000) is therefore 60 right of and 3
        // below that point, and converting back restores it.
        Point viewport = new Point(1080, 1845);
        assertEquals(new Point(540, 997), OverlayService.relativeToScreen(viewport, 75, 0, 0));
        assertEquals(new Point(60, 3), OverlayService.screenToRelative(viewport, 75, 600, 1000));
        assertEquals(new Point(600, 1000), OverlayService.relativeToScreen(viewport, 75, 60, 3));
    }
}
