/*
 * Binds PlannerFragment's spinner, add button and list from a source and wires the button's click
 * to addDay. unbind undoes all of it and may run only once.
 */
package pl.calnovik.numberblacklist.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.calnovik.numberblacklist.R;

public class PlannerFragment_ViewBinding<T extends PlannerFragment> implements Unbinder {
  protected T target;

  private View addDayView;

  public PlannerFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.mSpinner = finder.findRequiredViewAsType(source, R.id.sp_add_day, "field 'mSpinner'", Spinner.class);
    View view;
    // A single lookup serves both the mBtnAdd field and the click handler; the view is kept so
    // unbind can remove the listener.
    view = finder.findRequiredView(source, R.id.btn_add_day, "field 'mBtnAdd' and method 'addDay'");
    target.mBtnAdd = finder.castView(view, R.id.btn_add_day, "field 'mBtnAdd'", Button.class);
    addDayView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls addDay
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDay(p0);
      }
    });
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.rv_week, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target was cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSpinner = null;
    target.mBtnAdd = null;
    target.mRecyclerView = null;

    addDayView.setOnClickListener(null);
    addDayView = null;

    this.target = null;
  }
}
