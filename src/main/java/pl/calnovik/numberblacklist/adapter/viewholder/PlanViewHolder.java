/*
 * Holds the views of one plan row, which are a day name, from and to buttons and a delete button,
 * all assigned by ButterKnife from the row view, with the row view itself kept for getView.
 */
package pl.calnovik.numberblacklist.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.calnovik.numberblacklist.R;

public class PlanViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_day_name)
    public TextView mDayName;
    @BindView(R.id.tv_from)
    public Button mFrom;
    @BindView(R.id.tv_to)
    public Button mTo;
    @BindView(R.id.ib_delete)
    public ImageButton mDelete;

    private View mView;

    public PlanViewHolder(View itemView) {
        super(itemView);

        mView = itemView;

        ButterKnife.bind(this, itemView);
    }

    public View getView() {
        return mView;
    }
}
