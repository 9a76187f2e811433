/*
 * Shows the user's phone numbers in a RecyclerView, each with a block toggle and a notify toggle.
 * The adapter keeps its own copy of the list, refilled by setPhoneNumbers. Toggle changes are
 * passed to a PhoneNumberClickListener together with the row's PhoneNumber. The toggles also
 * enable or disable the labels next to them.
 */
package pl.calnovik.numberblacklist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.adapter.viewholder.NumberViewHolder;
import pl.calnovik.numberblacklist.data.PhoneNumber;

import timber.log.Timber;

public class NumberAdapter extends RecyclerView.Adapter<NumberViewHolder> {

    private ArrayList<PhoneNumber> mPhoneNumbers;
    private PhoneNumberClickListener mClickListener;

    public NumberAdapter(List<PhoneNumber> phoneNumbers, PhoneNumberClickListener clickListener) {
        setPhoneNumbers(phoneNumbers);
        mClickListener = clickListener;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show until this is called again. The phoneNumbers argument must not be null, because addAll
     * throws on null.
     */
    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        if (mPhoneNumbers == null) {
            mPhoneNumbers = new ArrayList<>();
        }
        mPhoneNumbers.clear();
        mPhoneNumbers.addAll(phoneNumbers);
        notifyDataSetChanged();
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_number, parent, false);
        return new NumberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NumberViewHolder holder, int position) {
        final PhoneNumber phoneNumber = mPhoneNumbers.get(position);
        Timber.d("onBindViewHolder position:" + position + " number:" + phoneNumber.getNumber());
        holder.mNumber.setText(String.valueOf(phoneNumber.getNumber()));
        holder.mName.setText(phoneNumber.getName());
        // getName() must not return null here; an empty name hides the field, and VISIBLE is set
        // back for recycled holders.
        if (phoneNumber.getName().isEmpty()) {
            holder.mName.setVisibility(View.GONE);
        } else {
            holder.mName.setVisibility(View.VISIBLE);
        }
        // Replacing the listener before setChecked below stops the previous row's listener from
        // reporting this row's state under the old number.
        holder.mBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mClickListener != null) {
                    mClickListener.onPhoneNumberBlock(phoneNumber, b);
                }
                holder.mTvBlock.setEnabled(b);
            }
        });
        holder.mNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mClickListener != null) {
                    mClickListener.onPhoneNumberNotify(phoneNumber, b);
                }
                holder.mTvOverlay.setEnabled(b);
            }
        });
        // These calls come after the listeners are attached, so if a recycled toggle's state
        // differs from the stored value, mClickListener is called with the stored value and the
        // label's enabled state is updated; if the state already matches, no callback fires.
        holder.mBlock.setChecked(phoneNumber.shouldBeBlocked());
        holder.mNotify.setChecked(phoneNumber.shouldBeNotified());
    }

    @Override
    public int getItemCount() {
        return mPhoneNumbers == null ? 0 : mPhoneNumbers.size();
    }

    /**
     * There is no bounds check; a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public PhoneNumber getPhoneNumberByPosition(int position) {
        return mPhoneNumbers.get(position);
    }


}
