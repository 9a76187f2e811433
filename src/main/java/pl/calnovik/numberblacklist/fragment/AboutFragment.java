/*
 * Shows the app's about screen. onCreateView inflates the layout, binds the logo and version views
 * through ButterKnife, and fills the version label from the build's version name. A tap on the
 * logo opens a web address in whatever app handles ACTION_VIEW. onResume puts the about title on
 * the host activity, and onDestroyView releases the bindings made in onCreateView.
 */
package pl.calnovik.numberblacklist.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import pl.calnovik.numberblacklist.BuildConfig;
import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.activity.MainActivity;
import pl.calnovik.numberblacklist.fragment.parent.BaseFragment;

import timber.log.Timber;

public class AboutFragment
        extends BaseFragment {

    @BindView(R.id.iv_vb_logo)
    protected ImageView mImageView;
    @BindView(R.id.tv_version)
    protected TextView mVersion;
    /**
     * Handle returned by ButterKnife.bind in onCreateView. onDestroyView needs it, and unbinding
     * the same handle twice throws, so there is one unbind per bind.
     */
    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // The version resource is used as a String.format pattern, with the build's version name
        // as its only argument.
        String text = String.format(getResources().getString(R.string.version),
                BuildConfig.VERSION_NAME);
        mVersion.setText(text);
        return view;
    }

    @OnClick(R.id.iv_vb_logo)
    public void goToVb() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                getString(R.string.calnovik_url)));
        startActivity(browserIntent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.d("onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
        ((MainActivity) getActivity()).setTitle(getString(R.string.action_about));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

}
