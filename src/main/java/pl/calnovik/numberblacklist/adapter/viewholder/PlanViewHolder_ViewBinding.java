/*
 * Assigns the four view fields of a PlanViewHolder by id and type from the source, and clears them
 * on unbind. A null target means the bindings were already released.
 */
package pl.calnovik.numberblacklist.adapter.viewholder;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.calnovik.numberblacklist.R;

public class PlanViewHolder_ViewBinding<T extends PlanViewHolder> implements Unbinder {
  protected T target;

  public PlanViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mDayName = finder.findRequiredViewAsType(source, R.id.tv_day_name, "field 'mDayName'", TextView.class);
    // These two must be Button instances or subclasses; any other widget at these ids fails the
    // lookup.
    target.mFrom = finder.findRequiredViewAsType(source, R.id.tv_from, "field 'mFrom'", Button.class);
    target.mTo = finder.findRequiredViewAsType(source, R.id.tv_to, "field 'mTo'", Button.class);
    target.mDelete = finder.findRequiredViewAsType(source, R.id.ib_delete, "field 'mDelete'", ImageButton.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A repeated unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDayName = null;
    target.mFrom = null;
    target.mTo = null;
    target.mDelete = null;

    this.target = null;
  }
}
