package pl.calnovik.numberblacklist.activity.parent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.clans.fab.FloatingActionMenu;

import pl.calnovik.numberblacklist.R;

/**
 * Activity with one content frame for a screen at a time and the floating action menu that the
 * screens fill and empty.
 */
public class BaseActivity extends AppCompatActivity {

    @BindView(R.id.fam_menu)
    FloatingActionMenu mFloatingActionMenu;

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Bound only after setContentView, because the menu view exists once the layout is
        // inflated. The unbinder is kept so onDestroy can clear the field.
        mUnbinder = ButterKnife.bind(this);
    }

    /**
     * Shows the fragment as the root screen, with nothing for Back to return to.
     */
    protected void setContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commit();
    }

    /**
     * Shows the fragment over the current screen, so that Back returns to that screen.
     */
    protected void setChildContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    public FloatingActionMenu getFloatingActionMenu() {
        return mFloatingActionMenu;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the menu field. The binding throws if unbound twice, so this must run once per
        // bind.
        mUnbinder.unbind();
    }
}
