/*
 * Holds the four text views of one blocked-call log row so a RecyclerView adapter can fill them
 * without repeated lookups. The constructor keeps the row view for getView and lets ButterKnife
 * assign each @BindView field from it.
 */
package pl.calnovik.numberblacklist.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.calnovik.numberblacklist.R;

public class LogViewHolder extends RecyclerView.ViewHolder{

    @BindView(R.id.tv_phonenumber)
    public TextView mNumber;
    @BindView(R.id.tv_block_count)
    public TextView mCount;
    @BindView(R.id.tv_last_blocked)
    public TextView mLastBlocked;
    @BindView(R.id.tv_phonenumber_name)
    public TextView mName;

    private View mView;

    public LogViewHolder(View itemView) {
        super(itemView);

        mView = itemView;
        ButterKnife.bind(this, itemView);
    }

    public View getView() {
        return mView;
    }
}
