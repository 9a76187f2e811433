/*
 * Sets out the contract between the blocking planner screen and its presenter. The view shows
 * plans, fills a day spinner and opens a time picker. The presenter edits the plan list and keeps
 * it stored.
 */
package pl.calnovik.numberblacklist.mvp.contract;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import pl.calnovik.numberblacklist.data.Plan;
import pl.calnovik.numberblacklist.mvp.BasePresenter;
import pl.calnovik.numberblacklist.mvp.BaseView;

public interface PlannerContract {

    interface View extends BaseView<Presenter> {

        Context getContext();

        void initSpinner(List<String> spinnerElements);

        void showPlans(List<Plan> userPlans);

        void showTimePickerDialog(final int dayIndex, final Plan.TimeType timeType, long currentTimeInMs);

        void showTimeFromLaterThanToToast();

        Activity getActivity();
    }

    interface Presenter extends BasePresenter {

        void loadPlans(boolean forceUpdate);

        void prepareSpinner();

        void savePlans();

        /**
         * dayIndex is a position in the plan list, not a day number; delete and
         * showTimePickerDialog use it the same way.
         */
        void editTime(final int dayIndex, Plan.TimeType timeType, long timeInMs);

        void addDay(String pickedDay);

        void delete(int dayIndex);

        void showTimePickerDialog(int dayIndex, Plan.TimeType timeType);
    }
}
