/*
 * Factory that ButterKnife calls to bind a NumberViewHolder; it only creates a binding that fills
 * the holder's view fields from the given source.
 */
package pl.calnovik.numberblacklist.adapter.viewholder;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NumberViewHolder_ViewBinder implements ViewBinder<NumberViewHolder> {
  @Override public Unbinder bind(Finder finder, NumberViewHolder target, Object source) {
    return new NumberViewHolder_ViewBinding<>(target, finder, source);
  }
}
