/*
 * Connects SettingsFragment's fields and click handlers to the views of a given source. The
 * constructor finds seven Switch views and two Button views by resource id and assigns them to the
 * target's fields. It wires the buttons to testPre and testPost through debounced listeners, so
 * rapid repeat taps are collapsed into one call. unbind undoes all of this and may run only once
 * per binding.
 */
package pl.calnovik.numberblacklist.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.calnovik.numberblacklist.R;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the testPre button so unbind can detach its listener; view2131624093 does the same for
   * the testPost button.
   */
  private View view2131624092;

  private View view2131624093;

  public SettingsFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mSwApp = finder.findRequiredViewAsType(source, R.id.sw_settings_app, "field 'mSwApp'", Switch.class);
    target.mSwOverlay = finder.findRequiredViewAsType(source, R.id.sw_settings_overlay, "field 'mSwOverlay'", Switch.class);
    target.mSwBlockingCalls = finder.findRequiredViewAsType(source, R.id.sw_settings_blocking_calls_active, "field 'mSwBlockingCalls'", Switch.class);
    target.mSwBlockUnlistedNumbers = finder.findRequiredViewAsType(source, R.id.sw_settings_block_unlisted_numbers, "field 'mSwBlockUnlistedNumbers'", Switch.class);
    target.mSwIgnoreFromContacts = finder.findRequiredViewAsType(source, R.id.sw_settings_ignore_from_contacts, "field 'mSwIgnoreFromContacts'", Switch.class);
    target.mSwIgnoreCalledBefore = finder.findRequiredViewAsType(source, R.id.sw_settings_ignore_called_before, "field 'mSwIgnoreCalledBefore'", Switch.class);
    target.mSwClearCallLog = finder.findRequiredViewAsType(source, R.id.sw_settings_clear_log, "field 'mSwClearCallLog'", Switch.class);
    // The view is looked up once and then cast, because it is needed both as the mTestPre field
    // and as the click source for testPre.
    view = finder.findRequiredView(source, R.id.btn_test_pre, "field 'mTestPre' and method 'testPre'");
    target.mTestPre = finder.castView(view, R.id.btn_test_pre, "field 'mTestPre'", Button.class);
    view2131624092 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testPre();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_test_post, "field 'mTestPost' and method 'testPost'");
    target.mTestPost = finder.castView(view, R.id.btn_test_post, "field 'mTestPost'", Button.class);
    view2131624093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testPost();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind, or one after a failed construction, finds target null and throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwApp = null;
    target.mSwOverlay = null;
    target.mSwBlockingCalls = null;
    target.mSwBlockUnlistedNumbers = null;
    target.mSwIgnoreFromContacts = null;
    target.mSwIgnoreCalledBefore = null;
    target.mSwClearCallLog = null;
    target.mTestPre = null;
    target.mTestPost = null;

    // Listeners are removed before the references are dropped, so the buttons no longer hold the
    // anonymous listeners that capture the target fragment.
    view2131624092.setOnClickListener(null);
    view2131624092 = null;
    view2131624093.setOnClickListener(null);
    view2131624093 = null;

    this.target = null;
  }
}
