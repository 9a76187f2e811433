/*
 * Assigns each view field of a LogViewHolder from the source by id and expected type, and nulls
 * them again on unbind. The stored target also marks whether the bindings are still live.
 */
package pl.calnovik.numberblacklist.adapter.viewholder;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.calnovik.numberblacklist.R;

public class LogViewHolder_ViewBinding<T extends LogViewHolder> implements Unbinder {
  protected T target;

  public LogViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails if no view has this id or the view is not a TextView, and the
    // quoted field name is used in that error message.
    target.mNumber = finder.findRequiredViewAsType(source, R.id.tv_phonenumber, "field 'mNumber'", TextView.class);
    target.mCount = finder.findRequiredViewAsType(source, R.id.tv_block_count, "field 'mCount'", TextView.class);
    target.mLastBlocked = finder.findRequiredViewAsType(source, R.id.tv_last_blocked, "field 'mLastBlocked'", TextView.class);
    target.mName = finder.findRequiredViewAsType(source, R.id.tv_phonenumber_name, "field 'mName'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one sets target to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNumber = null;
    target.mCount = null;
    target.mLastBlocked = null;
    target.mName = null;

    this.target = null;
  }
}
