/*
 * Hosts the app's screens as fragments and switches between them from the options menu. Creation
 * always starts on the numbers list, built with a PhoneNumberDBUtil and a NumbersPresenter.
 * Settings, planner, about and history are opened from menu items through setChildContent, while
 * the numbers list uses setContent. Each screen that has a presenter gets a new one paired with
 * its new fragment every time it is opened.
 */
package pl.calnovik.numberblacklist.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.activity.parent.BaseActivity;
import pl.calnovik.numberblacklist.fragment.AboutFragment;
import pl.calnovik.numberblacklist.fragment.BlockedHistoryFragment;
import pl.calnovik.numberblacklist.fragment.NumbersFragment;
import pl.calnovik.numberblacklist.fragment.PlannerFragment;
import pl.calnovik.numberblacklist.fragment.SettingsFragment;
import pl.calnovik.numberblacklist.mvp.presenter.NumbersPresenter;
import pl.calnovik.numberblacklist.mvp.presenter.PlannerPresenter;
import pl.calnovik.numberblacklist.mvp.presenter.SettingsPresenter;
import pl.calnovik.numberblacklist.utils.db.PhoneNumberDBUtil;

import timber.log.Timber;

public class MainActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");

        // Runs on every creation, including re-creation where savedInstanceState is non-null, so
        // the numbers screen is built afresh each time.
        goToNumbersView();
    }

    /**
     * The presenter is not kept by the activity; it receives the fragment and a DB util made from
     * the application context, which does not hold a reference to this activity.
     */
    private void goToNumbersView() {
        NumbersFragment numbersFragment = new NumbersFragment();
        PhoneNumberDBUtil dbUtil = new PhoneNumberDBUtil(getApplicationContext());
        new NumbersPresenter(numbersFragment, dbUtil);
        setContent(numbersFragment);
    }

    /**
     * Unlike the numbers and planner screens, the settings fragment is given its presenter
     * explicitly through setPresenter.
     */
    public void goToSettingsView() {
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setPresenter(new SettingsPresenter(settingsFragment));
        setChildContent(settingsFragment);
    }

    private void goToPlannerView() {
        PlannerFragment plannerFragment = new PlannerFragment();
        new PlannerPresenter(plannerFragment);
        setChildContent(plannerFragment);
    }

    @Override
    protected void onPause() {
        Timber.d("onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume");
    }

    // Actions

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the four handled menu ids; only unknown ids take the super result.
        boolean result = true;
        // The fragment now in fl_content decides whether a menu choice is ignored, so picking the
        // screen already shown does not build and push a second copy of it.
        Fragment alreadyVisibleScreen = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                if (!(alreadyVisibleScreen instanceof SettingsFragment)){
                    goToSettingsView();
                }
                break;
            case R.id.action_about:
                if (!(alreadyVisibleScreen instanceof AboutFragment)){
                    setChildContent(new AboutFragment());
                }
                break;
            case R.id.action_history:
                if (!(alreadyVisibleScreen instanceof BlockedHistoryFragment)){
                    setChildContent(new BlockedHistoryFragment());
                }
                break;
            case R.id.action_planner:
                if (!(alreadyVisibleScreen instanceof PlannerFragment)){
                    goToPlannerView();
                }
                break;
            default:
                // Unknown ids fall through to the base handling, which decides whether the event
                // was consumed.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }
}
