/*
 * Factory that ButterKnife calls to bind a LogViewHolder; it only creates a binding that fills the
 * holder's view fields from the given source.
 */
package pl.calnovik.numberblacklist.adapter.viewholder;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LogViewHolder_ViewBinder implements ViewBinder<LogViewHolder> {
  @Override public Unbinder bind(Finder finder, LogViewHolder target, Object source) {
    return new LogViewHolder_ViewBinding<>(target, finder, source);
  }
}
