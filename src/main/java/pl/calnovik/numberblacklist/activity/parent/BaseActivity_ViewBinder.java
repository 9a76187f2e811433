/*
 * ButterKnife binder that creates a BaseActivity_ViewBinding for the given activity, finder and
 * view source.
 */
package pl.calnovik.numberblacklist.activity.parent;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseActivity_ViewBinder implements ViewBinder<BaseActivity> {
  @Override public Unbinder bind(Finder finder, BaseActivity target, Object source) {
    return new BaseActivity_ViewBinding<>(target, finder, source);
  }
}
