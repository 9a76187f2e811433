/*
 * Four hooks feed one private notifier. Gaining focus and a finger lifting report the keyboard as
 * shown; a released Back key, seen before the input method gets it, and the done action report it
 * as hidden. Each hook still passes the event on to EditText. Nothing records the current state,
 * so the listener can hear the same value twice in a row, for example true on focus and again on
 * the tap.
 */
package pl.calnovik.utils.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * EditText for overlay windows: tells its listener when the keyboard comes up for it (tapped or
 * focused) and when it goes away (back pressed or the done action), since an overlay window gets
 * no such callback of its own.
 */
public class OverlayEditText extends EditText {

    public interface KeyboardListener {
        void onStateChanged(OverlayEditText v, boolean keyboardVisible);
    }

    /**
     * Null until set; while null, notifications are dropped.
     */
    private KeyboardListener mKeyboardListener;

    public OverlayEditText(Context context) {
        super(context);
    }

    public OverlayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardListener(KeyboardListener listener) {
        mKeyboardListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            notifyKeyboard(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch counts, so one tap reports once rather than on every move.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            notifyKeyboard(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            notifyKeyboard(false);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Other actions, such as next or go, report nothing.
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            notifyKeyboard(false);
        }
        super.onEditorAction(actionCode);
    }

    private void notifyKeyboard(boolean keyboardVisible) {
        if (mKeyboardListener != null) {
            mKeyboardListener.onStateChanged(this, keyboardVisible);
        }
    }
}
