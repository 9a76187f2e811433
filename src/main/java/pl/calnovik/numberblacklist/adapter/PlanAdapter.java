/*
 * Lists blocking plans, one row per day entry, showing the day name and the from and to times.
 * Clicks on delete, from and to are reported to a PlanClickListener by row position. That position
 * lets the caller find the plan in its own list. setPlans refills the list and rebinds all rows.
 */
package pl.calnovik.numberblacklist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.adapter.viewholder.PlanViewHolder;
import pl.calnovik.numberblacklist.data.Plan;
import pl.calnovik.numberblacklist.utils.TimeUtil;

import timber.log.Timber;

public class PlanAdapter extends RecyclerView.Adapter<PlanViewHolder> {

    private PlanClickListener mPlanClickListener;
    private ArrayList<Plan> mPlans;

    /**
     * Keeps the caller's list itself, not a copy, so setPlans later clears and refills that same
     * list. A null plans list makes getItemCount throw until setPlans is called.
     */
    public PlanAdapter(ArrayList<Plan> plans, PlanClickListener planClickListener){
        mPlanClickListener = planClickListener;
        mPlans = plans;
    }

    public void setPlans(List<Plan> plans) {
        if (mPlans == null) {
            mPlans = new ArrayList<>();
        }
        // If plans is the very list already held, clear empties it before addAll copies, leaving
        // no rows.
        mPlans.clear();
        if (plans != null) {
            mPlans.addAll(plans);
        }
        notifyDataSetChanged();
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlanViewHolder holder, final int position) {
        Plan plan = mPlans.get(position);
        Timber.d("onBindViewHolder position:" + position + " day:" + plan.getDayIndex());
        holder.mDayName.setText(String.valueOf(TimeUtil.getDayString(plan.getDayIndex())));
        holder.mFrom.setText(TimeUtil.getTimeString(plan.getTimeFrom()));
        holder.mTo.setText(TimeUtil.getTimeString(plan.getTimeTo()));

        // Each callback gets the position from this binding; notifyDataSetChanged in setPlans
        // rebinds every row, so positions follow the new list.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlanClickListener != null) {
                    mPlanClickListener.onDeleteClick(position);
                }
            }
        });

        holder.mFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlanClickListener != null) {
                    mPlanClickListener.onFromClick(position);
                }
            }
        });

        holder.mTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlanClickListener != null) {
                    mPlanClickListener.onToClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Not null-safe, unlike NumberAdapter; it relies on mPlans having been set by the
        // constructor or setPlans.
        return mPlans.size();
    }


}
