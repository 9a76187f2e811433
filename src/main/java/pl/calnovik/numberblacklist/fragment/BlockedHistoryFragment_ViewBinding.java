/*
 * Binding for BlockedHistoryFragment: the constructor looks up rv_blocked_history in the source as
 * a RecyclerView and stores it in mRecyclerView. unbind nulls that field and the target, so a
 * second unbind throws IllegalStateException.
 */
package pl.calnovik.numberblacklist.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.calnovik.numberblacklist.R;

public class BlockedHistoryFragment_ViewBinding<T extends BlockedHistoryFragment> implements Unbinder {
  protected T target;

  public BlockedHistoryFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.rv_blocked_history, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
