/*
 * Factory that ButterKnife calls to bind a PlanViewHolder; it only creates a binding that fills
 * the holder's view fields from the given source.
 */
package pl.calnovik.numberblacklist.adapter.viewholder;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlanViewHolder_ViewBinder implements ViewBinder<PlanViewHolder> {
  @Override public Unbinder bind(Finder finder, PlanViewHolder target, Object source) {
    return new PlanViewHolder_ViewBinding<>(target, finder, source);
  }
}
