/*
 * Connects a NumbersFragment to its views. The constructor looks up the number list and alert
 * button, stores them in the fragment's fields and routes button clicks to goToSettings through a
 * debouncing listener. unbind clears the fields and the listener, once.
 */
package pl.calnovik.numberblacklist.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.calnovik.numberblacklist.R;

public class NumbersFragment_ViewBinding<T extends NumbersFragment> implements Unbinder {
  protected T target;

  private View goToSettingsView;

  public NumbersFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.rv_numbers, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // The button is fetched as a plain View, cast to Button for the field, and kept in
    // goToSettingsView so unbind can remove its click listener.
    view = finder.findRequiredView(source, R.id.btn_alert, "field 'mButtonAlert' and method 'goToSettings'");
    target.mButtonAlert = finder.castView(view, R.id.btn_alert, "field 'mButtonAlert'", Button.class);
    goToSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSettings();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mButtonAlert = null;

    goToSettingsView.setOnClickListener(null);
    goToSettingsView = null;

    this.target = null;
  }
}
