/*
 * Shows a list of per-day plans in a RecyclerView, lets the user add a day chosen in a spinner,
 * and lets them edit each day's from and to times with a time picker. It is the view side of
 * PlannerContract. Each click goes to the presenter, and the contract's view methods draw what
 * comes back. The presenter must be set through setPresenter before onResume, where plans and
 * spinner entries are requested.
 */
package pl.calnovik.numberblacklist.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.activity.MainActivity;
import pl.calnovik.numberblacklist.adapter.PlanAdapter;
import pl.calnovik.numberblacklist.adapter.PlanClickListener;
import pl.calnovik.numberblacklist.data.Plan;
import pl.calnovik.numberblacklist.fragment.parent.BaseFragment;
import pl.calnovik.numberblacklist.mvp.contract.PlannerContract;

import timber.log.Timber;

public class PlannerFragment extends BaseFragment implements PlannerContract.View, PlanClickListener
{
	/**
	 * Injected via setPresenter and used from onResume on and by every click handler, so it has to
	 * be set before the fragment resumes.
	 */
	private PlannerContract.Presenter mPresenter;

	@BindView(R.id.sp_add_day)
	Spinner mSpinner;
	@BindView(R.id.btn_add_day)
	Button mBtnAdd;
	@BindView(R.id.rv_week)
	RecyclerView mRecyclerView;

	private PlanAdapter mPlanAdapter;

	private Unbinder mUnbinder;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		Timber.d("onCreateView");
		View root = inflater.inflate(R.layout.fragment_blocking_plan, container, false);
		mUnbinder = ButterKnife.bind(this, root);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Timber.d("onActivityCreated");
		// The adapter starts with an empty list and this fragment as its click listener; onResume,
		// which follows this callback, starts the load that fills it through showPlans.
		mPlanAdapter = new PlanAdapter(new ArrayList<>(), this);
		mRecyclerView.setAdapter(mPlanAdapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Timber.d("onResume");
		// Plans and spinner entries are reloaded on every resume, so coming back from another
		// screen shows current data.
		mPresenter.loadPlans(true);
		mPresenter.prepareSpinner();

		((MainActivity) getActivity()).setTitle(getString(R.string.action_planner));
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Nulls the view fields ButterKnife bound in onCreateView; they stay null until the next
		// onCreateView binds again.
		mUnbinder.unbind();
	}

	@Override
	public void setPresenter(PlannerContract.Presenter presenter)
	{
		mPresenter = presenter;
	}

	@OnClick(R.id.btn_add_day)
	public void addDay(View view)
	{
		// The cast holds because initSpinner fills the spinner only with strings.
		mPresenter.addDay((String) mSpinner.getSelectedItem());
	}

	@Override
	public void initSpinner(List<String> data)
	{
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, data);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(dataAdapter);
	}

	@Override
	public void showPlans(List<Plan> plans)
	{
		mPlanAdapter.setPlans(plans);
	}

	@Override
	public void onFromClick(int dayIndex)
	{
		mPresenter.showTimePickerDialog(dayIndex, Plan.TimeType.FROM);
	}

	@Override
	public void onToClick(int dayIndex)
	{
		mPresenter.showTimePickerDialog(dayIndex, Plan.TimeType.TO);
	}

	@Override
	public void onDeleteClick(int dayIndex)
	{
		mPresenter.delete(dayIndex);
	}

	@Override
	public void showTimePickerDialog(final int dayPosition, final Plan.TimeType type, long time)
	{
		// Splits a millisecond time of day into whole hours and leftover minutes for the picker:
		// 5,400,000 ms gives 1 hour, then 90 minutes minus 60 gives 30.
		int hours = (int) TimeUnit.MILLISECONDS.toHours(time);
		int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)));

		// Opens in 24-hour mode; the chosen time goes back to the presenter with the day position
		// and whether it is the FROM or TO bound, e.g. 13:45 becomes (13*3600 + 45*60)*1000 =
		// 49,500,000 ms.
		TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minutes)
			{
				// picked time of day in milliseconds
				mPresenter.editTime(dayPosition, type, (hourOfDay * 60 * 60 + minutes * 60) * 1000);
			}
		}, hours, minutes, true);
		timePickerDialog.show();
	}

	@Override
	public void showTimeFromLaterThanToToast()
	{
		Toast.makeText(getContext(), getString(R.string.toast_time_not_correct), Toast.LENGTH_LONG).show();
	}
}
