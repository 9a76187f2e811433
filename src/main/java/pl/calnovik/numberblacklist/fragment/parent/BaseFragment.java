/*
 * Keeps track of the snackbars a fragment shows and tears down shared screen UI when the fragment
 * pauses. Every showFragmentSnackbar overload ends in the four-argument String form. That form
 * adds the snackbar to mFragmentSnackbars and registers a callback that removes it again once it
 * is dismissed. onPause dismisses whatever is still listed. When the host is a BaseActivity,
 * onPause also closes and hides its floating action menu and removes all of the menu's buttons.
 */
package pl.calnovik.numberblacklist.fragment.parent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

import pl.calnovik.numberblacklist.activity.parent.BaseActivity;

public class BaseFragment extends Fragment {

    /**
     * Created in onCreate, so showing a snackbar before onCreate has run has no list to add to.
     */
    private ArrayList<Snackbar> mFragmentSnackbars;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentSnackbars = new ArrayList<>();
    }

    @Override
    public void onPause() {
        for(Snackbar snackbar: mFragmentSnackbars) {
            snackbar.dismiss();
        }

        FloatingActionMenu floatingActionMenu = getFloatingActionMenu();
        if (floatingActionMenu != null) {
            floatingActionMenu.close(true);
            floatingActionMenu.hideMenu(true);
            floatingActionMenu.removeAllMenuButtons();
        }

        super.onPause();
    }

    public void showFragmentSnackbar(int msgResId) {
        showFragmentSnackbar(getString(msgResId));
    }

    public void showFragmentSnackbar(String msg) {
        showFragmentSnackbar(msg, null, null);
    }

    public void showFragmentSnackbar(int msgResId, int actionMsgResId, View.OnClickListener actionCallback) {
        showFragmentSnackbar(getString(msgResId), getString(actionMsgResId), actionCallback);
    }

    public void showFragmentSnackbar(String msg, String actionMsg, View.OnClickListener actionCallback) {
        // The snackbar is anchored to getView(), so this may be called only while the fragment's
        // view exists; each one lasts Snackbar.LENGTH_LONG.
        final Snackbar snackbar = Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG);

        // Without a callback no action button is set, so actionMsg is ignored; the String
        // overloads pass null for both.
        if(actionCallback != null) {
            snackbar.setAction(actionMsg, actionCallback).show();
        }

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                mFragmentSnackbars.remove(snackbar);
            }
        });

        mFragmentSnackbars.add(snackbar);
        snackbar.show();
    }

    public FloatingActionMenu getFloatingActionMenu() {
        // Activities that are not a BaseActivity have no menu here, and null is returned; onPause
        // checks for that null.
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).getFloatingActionMenu();
        }

        return null;
    }
}
