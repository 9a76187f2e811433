/*
 * Keeps the user's blocking plans as a list that is read from and written to internal file storage
 * as JSON of ArrayList<Plan>. loadPlans must run before any edit, because it creates mPlans.
 * prepareSpinner must run before addDay, because it builds the map from day names to day numbers.
 * Every change redraws the list and rewrites the whole file.
 */
package pl.calnovik.numberblacklist.mvp.presenter;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.calnovik.numberblacklist.data.Plan;
import pl.calnovik.numberblacklist.mvp.contract.PlannerContract;
import pl.calnovik.numberblacklist.utils.TimeUtil;
import pl.calnovik.utils.fileio.FileIO;
import pl.calnovik.utils.lib.filestorage.FileStorage;
import pl.calnovik.utils.lib.filestorage.FileStorageInternal;

public class PlannerPresenter implements PlannerContract.Presenter {
    private PlannerContract.View mPlanView;
    private FileStorage mFileStorage;
    private ArrayList<Plan> mPlans;
    /**
     * Maps each day name from TimeUtil to its day number 1 to 7; addDay uses it to turn the
     * spinner choice back into a number.
     */
    private HashMap<String, Integer> mDays;

    public PlannerPresenter(@NonNull PlannerContract.View planView) {
        mPlanView = planView;

        mPlanView.setPresenter(this);
    }

    @Override
    public void loadPlans(boolean forceUpdate) {
        Type listType = new TypeToken<ArrayList<Plan>>() {
        }.getType();

        // The file is read again on every call; forceUpdate is not consulted. A missing or
        // unreadable file yields null and so starts an empty list.
        mPlans = FileIO.readFromFile(getFileStorage(), listType);
        if (mPlans == null) {
            mPlans = new ArrayList<>();
        }
        mPlanView.showPlans(mPlans);
    }

    @Override
    public void prepareSpinner() {
        if(mDays != null) {
            mDays.clear();
        }

        mDays = new HashMap<>();
        List<String> days = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            mDays.put(TimeUtil.getDayString(i), i);
            days.add(TimeUtil.getDayString(i));
        }

        mPlanView.initSpinner(days);
    }

    @Override
    public void savePlans() {
        FileIO.writeToFile(getFileStorage(), mPlans);
    }

    @Override
    public void editTime(final int dayIndex, Plan.TimeType timeType, long timeInMs) {
        Plan plan = mPlans.get(dayIndex);

        if (plan != null) {
            if (timeType == Plan.TimeType.FROM) {
                plan.setTimeFrom(timeInMs);

                // Times are kept ordered. For example, with a "to" time of 10:00, setting "from"
                // to 12:00 shows the toast and moves "to" to 12:00 as well. The TO branch mirrors
                // this.
                if (plan.getTimeFrom() > plan.getTimeTo()) {
                    mPlanView.showTimeFromLaterThanToToast();
                    plan.setTimeTo(plan.getTimeFrom());
                }
            } else if (timeType == Plan.TimeType.TO) {
                plan.setTimeTo(timeInMs);
                if (plan.getTimeTo() < plan.getTimeFrom()) {
                    mPlanView.showTimeFromLaterThanToToast();
                    plan.setTimeFrom(plan.getTimeTo());
                }
            }

            mPlanView.showPlans(mPlans);

            savePlans();
        }
    }

    @Override
    public void addDay(String pickedDay) {
        int dayIndex = mDays.get(pickedDay);
        mPlans.add(new Plan(dayIndex));

        mPlanView.showPlans(mPlans);

        savePlans();
    }

    @Override
    public void delete(int dayIndex) {
        // remove(int) takes a list position, so dayIndex here is the row shown, not a day number.
        mPlans.remove(dayIndex);
        mPlanView.showPlans(mPlans);

        savePlans();
    }

    @Override
    public void showTimePickerDialog(int dayIndex, Plan.TimeType timeType) {
        Plan plan = mPlans.get(dayIndex);
        if (plan != null) {
            mPlanView.showTimePickerDialog(dayIndex, timeType, plan.getTime(timeType));
        }
    }

    /**
     * Created on first use because it needs the view's context.
     */
    private FileStorage getFileStorage() {
        if (mFileStorage == null) {
            mFileStorage = new FileStorageInternal(mPlanView.getContext(), Plan.FILENAME);
        }

        return mFileStorage;
    }
}
