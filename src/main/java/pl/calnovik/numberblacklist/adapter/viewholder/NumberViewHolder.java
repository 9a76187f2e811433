/*
 * Holds the views of one blocked-number row: name and number text, block and notify check boxes,
 * and two layout and text pairs, all assigned by ButterKnife from the row view in the constructor.
 * The holder also registers itself as the row's context-menu listener and fills each menu with
 * edit-name, edit-number and remove entries.
 */
package pl.calnovik.numberblacklist.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.calnovik.numberblacklist.R;

import timber.log.Timber;

public class NumberViewHolder extends RecyclerView.ViewHolder  implements View.OnCreateContextMenuListener{

    @BindView(R.id.tv_number_name)
    public TextView mName;
    @BindView(R.id.tv_number)
    public TextView mNumber;
    @BindView(R.id.cb_block)
    public CheckBox mBlock;
    @BindView(R.id.cb_notify)
    public CheckBox mNotify;
    @BindView(R.id.ll_overlay)
    public LinearLayout mLlOverlay;
    @BindView(R.id.tv_overlay)
    public TextView mTvOverlay;
    @BindView(R.id.ll_block)
    public LinearLayout mLlBlock;
    @BindView(R.id.tv_block)
    public TextView mTvBlock;

    private View mView;

    public NumberViewHolder(View itemView) {
        super(itemView);

        mView = itemView;

        ButterKnife.bind(this, itemView);

        // Without this registration the row would never build the context menu below.
        itemView.setOnCreateContextMenuListener(this);
    }

    public View getView (){
        return mView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        Timber.d("onCreateContextMenu");
        // The adapter position is passed as each item's order value, so the position travels with
        // the menu item and can be read back when an item is chosen; all three entries carry the
        // same value.
        contextMenu.add(Menu.NONE, R.id.menu_edit_name, getAdapterPosition(), view.getContext().getString(R.string.ctx_menu_edit_name));
        contextMenu.add(Menu.NONE, R.id.menu_edit_number, getAdapterPosition(), view.getContext().getString(R.string.ctx_menu_edit_number));
        contextMenu.add(Menu.NONE, R.id.menu_remove, getAdapterPosition(), view.getContext().getString(R.string.ctx_menu_remove));
    }
}
