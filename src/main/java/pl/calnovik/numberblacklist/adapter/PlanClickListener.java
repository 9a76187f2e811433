/*
 * Callbacks for a plan row's delete, from-time and to-time taps.
 */
package pl.calnovik.numberblacklist.adapter;

public interface PlanClickListener {
    void onDeleteClick(int position);

    void onFromClick(int position);
    void onToClick(int position);
}
