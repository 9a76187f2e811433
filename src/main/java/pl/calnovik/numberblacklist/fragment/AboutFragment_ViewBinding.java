/*
 * Connects an AboutFragment to its views. The constructor looks the logo and version views up in
 * the source, stores them in the fragment's fields and routes logo clicks to goToVb. unbind undoes
 * all of this, once.
 */
package pl.calnovik.numberblacklist.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.calnovik.numberblacklist.R;

public class AboutFragment_ViewBinding<T extends AboutFragment> implements Unbinder {
  protected T target;

  private View goToVbView;

  public AboutFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_vb_logo, "field 'mImageView' and method 'goToVb'");
    target.mImageView = finder.castView(view, R.id.iv_vb_logo, "field 'mImageView'", ImageView.class);
    // The logo view is kept so unbind can detach its click listener after the fragment's field is
    // cleared.
    goToVbView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling goToVb.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVb();
      }
    });
    target.mVersion = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks this binding as already released, so a second unbind fails here instead
    // of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImageView = null;
    target.mVersion = null;

    goToVbView.setOnClickListener(null);
    goToVbView = null;

    this.target = null;
  }
}
