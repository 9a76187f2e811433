/*
 * Fills the eight view fields of a NumberViewHolder from the source by id and expected type, then
 * nulls the same eight on unbind so the holder stops referring to the row's views. A non-null
 * target marks the binding as active.
 */
package pl.calnovik.numberblacklist.adapter.viewholder;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import pl.calnovik.numberblacklist.R;

public class NumberViewHolder_ViewBinding<T extends NumberViewHolder> implements Unbinder {
  protected T target;

  public NumberViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mName = finder.findRequiredViewAsType(source, R.id.tv_number_name, "field 'mName'", TextView.class);
    target.mNumber = finder.findRequiredViewAsType(source, R.id.tv_number, "field 'mNumber'", TextView.class);
    // The check boxes are looked up as CheckBox, so a layout that puts another widget type at
    // these ids fails here instead of later.
    target.mBlock = finder.findRequiredViewAsType(source, R.id.cb_block, "field 'mBlock'", CheckBox.class);
    target.mNotify = finder.findRequiredViewAsType(source, R.id.cb_notify, "field 'mNotify'", CheckBox.class);
    target.mLlOverlay = finder.findRequiredViewAsType(source, R.id.ll_overlay, "field 'mLlOverlay'", LinearLayout.class);
    target.mTvOverlay = finder.findRequiredViewAsType(source, R.id.tv_overlay, "field 'mTvOverlay'", TextView.class);
    target.mLlBlock = finder.findRequiredViewAsType(source, R.id.ll_block, "field 'mLlBlock'", LinearLayout.class);
    target.mTvBlock = finder.findRequiredViewAsType(source, R.id.tv_block, "field 'mTvBlock'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call clears target at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mName = null;
    target.mNumber = null;
    target.mBlock = null;
    target.mNotify = null;
    target.mLlOverlay = null;
    target.mTvOverlay = null;
    target.mLlBlock = null;
    target.mTvBlock = null;

    this.target = null;
  }
}
