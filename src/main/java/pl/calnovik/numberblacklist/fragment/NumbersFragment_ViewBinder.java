/*
 * Binder for NumbersFragment: each bind call creates a new NumbersFragment_ViewBinding, which does
 * the work and is returned as the Unbinder.
 */
package pl.calnovik.numberblacklist.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NumbersFragment_ViewBinder implements ViewBinder<NumbersFragment> {
  @Override public Unbinder bind(Finder finder, NumbersFragment target, Object source) {
    return new NumbersFragment_ViewBinding<>(target, finder, source);
  }
}
