/*
 * Lets ButterKnife build a PlannerFragment_ViewBinding for a PlannerFragment and a source and hand
 * it back as the Unbinder.
 */
package pl.calnovik.numberblacklist.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlannerFragment_ViewBinder implements ViewBinder<PlannerFragment> {
  @Override
  public Unbinder bind(Finder finder, PlannerFragment target, Object source) {
    return new PlannerFragment_ViewBinding<>(target, finder, source);
  }
}
