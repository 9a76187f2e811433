/*
 * Binder for AboutFragment: each bind call creates a new AboutFragment_ViewBinding, which does the
 * work and is returned as the Unbinder.
 */
package pl.calnovik.numberblacklist.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutFragment_ViewBinder implements ViewBinder<AboutFragment> {
  @Override public Unbinder bind(Finder finder, AboutFragment target, Object source) {
    return new AboutFragment_ViewBinding<>(target, finder, source);
  }
}
