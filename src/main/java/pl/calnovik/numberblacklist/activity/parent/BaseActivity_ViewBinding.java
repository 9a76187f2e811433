/*
 * ButterKnife's binding for BaseActivity: the constructor fills mFloatingActionMenu from the view
 * with id fam_menu, and unbind, which BaseActivity calls in onDestroy, sets it back to null.
 */
package pl.calnovik.numberblacklist.activity.parent;

import com.github.clans.fab.FloatingActionMenu;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.calnovik.numberblacklist.R;

/**
 * Assigns the floating action menu of a BaseActivity and clears it again on unbind.
 */
public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
  protected T target;

  public BaseActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mFloatingActionMenu = finder.findRequiredViewAsType(source, R.id.fam_menu, "field 'mFloatingActionMenu'", FloatingActionMenu.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // target is nulled after the first unbind, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFloatingActionMenu = null;

    this.target = null;
  }
}
