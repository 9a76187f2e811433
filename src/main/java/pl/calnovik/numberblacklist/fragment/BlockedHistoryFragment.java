/*
 * Shows the blocked-call history in a RecyclerView. onCreateView inflates the layout, binds the
 * list and creates the adapter. onResume, which runs after it, refreshes the adapter's data and
 * sets the activity title. onDestroyView drops the cursor and unbinds, so mRecyclerView is null
 * until the view is created again.
 */
package pl.calnovik.numberblacklist.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.activity.MainActivity;
import pl.calnovik.numberblacklist.adapter.BlockedHistoryAdapter;
import pl.calnovik.numberblacklist.fragment.parent.BaseFragment;

import timber.log.Timber;

/**
 * Lists every blocked number with its block count, last block time and saved name.
 */
public class BlockedHistoryFragment extends BaseFragment {

    @BindView(R.id.rv_blocked_history)
    RecyclerView mRecyclerView;

    /**
     * Created anew in every onCreateView, so each new view gets its own adapter.
     */
    private BlockedHistoryAdapter mAdapter;
    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_blocked_history, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        mAdapter = new BlockedHistoryAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
        // Queried again on every resume so calls blocked meanwhile show up.
        mAdapter.refreshCursor(getContext());
        ((MainActivity) getActivity()).setTitle(getString(R.string.action_history));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is given a null cursor before the views are unbound; mAdapter itself stays
        // set until the next onCreateView replaces it.
        mAdapter.changeCursor(null);
        mUnbinder.unbind();
    }
}
