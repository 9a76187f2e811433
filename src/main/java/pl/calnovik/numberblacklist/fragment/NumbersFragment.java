/*
 * Shows the blacklist of phone numbers as the view half of an MVP pair. The presenter supplied
 * through setPresenter loads numbers, checks input and calls back into the show methods here.
 * Numbers reach a RecyclerView through NumberAdapter, whose block and notify toggles come back
 * through the PhoneNumberClickListener methods. Additions come from a floating menu rebuilt on
 * each resume, and edits and removals come from the context menu via dialogs. The presenter must
 * be set before onActivityCreated, and bound views exist only between onCreateView and
 * onDestroyView.
 */
package pl.calnovik.numberblacklist.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.activity.MainActivity;
import pl.calnovik.numberblacklist.adapter.NumberAdapter;
import pl.calnovik.numberblacklist.adapter.PhoneNumberClickListener;
import pl.calnovik.numberblacklist.data.PhoneNumber;
import pl.calnovik.numberblacklist.fragment.parent.BaseFragment;
import pl.calnovik.numberblacklist.mvp.contract.NumbersContract;
import pl.calnovik.numberblacklist.utils.NumberCursor;

import timber.log.Timber;

public class NumbersFragment
        extends BaseFragment
        implements NumbersContract.View, PhoneNumberClickListener {

    /**
     * Request code for the call log permission prompt; onRequestPermissionsResult only logs its
     * outcome.
     */
    public static final int REQ_CODE_READ_CALL_LOG = 100;
    /**
     * Shared by the contacts permission request and the contact picker started with
     * startActivityForResult, so both onRequestPermissionsResult and onActivityResult branch on
     * this one value.
     */
    public static final int REQ_CODE_READ_CONTACTS = 101;
    @BindView(R.id.rv_numbers)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_alert)
    Button mButtonAlert;
    /**
     * Created in onActivityCreated. showNumbers replaces its list, and onContextItemSelected reads
     * entries back by position.
     */
    private NumberAdapter mNumberAdapter;
    /**
     * Set from outside through setPresenter. Every user action here is forwarded to it, so it must
     * be set before the lifecycle reaches onActivityCreated.
     */
    private NumbersContract.Presenter mPresenter;
    private Unbinder mUnbinder;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact picker's request code is handled here, and the presenter receives the
        // returned intent. Every code still passes on to the superclass afterwards.
        if (requestCode == REQ_CODE_READ_CONTACTS) {
            mPresenter.importNumberFromContacts(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_numbers, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // The layout manager is attached together with the view; the adapter is attached later, in
        // onActivityCreated.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.d("onActivityCreated");
        // The settings alert button is shown only when the presenter asks for it. Its visibility
        // is decided only here, not on resume.
        if (mPresenter.shouldShowAlert()) {
            mButtonAlert.setVisibility(View.VISIBLE);
        } else {
            mButtonAlert.setVisibility(View.GONE);
        }
        // The adapter starts with an empty list and reports toggles to this fragment. Content
        // arrives when the presenter calls showNumbers.
        mNumberAdapter = new NumberAdapter(new ArrayList<>(), this);
        mRecyclerView.setAdapter(mNumberAdapter);
        mPresenter.loadOldNumbers();
    }

    /**
     * Gives the host's floating menu this screen's buttons: manual entry, call log import and
     * contact import. Old buttons are removed first, so repeated resumes do not stack duplicates.
     * Nothing happens when getFloatingActionMenu returns null.
     */
    private void setupFloatingActionMenu() {
        final FloatingActionMenu floatingActionMenu = getFloatingActionMenu();
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            FloatingActionButton actionAdd = new FloatingActionButton(getContext());
            actionAdd.setLabelText(getString(R.string.fab_add));
            actionAdd.setImageResource(R.drawable.ic_add);
            actionAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddNumberDialog();
                    floatingActionMenu.close(true);
                }
            });
            FloatingActionButton actionAddCallLog = new FloatingActionButton(getContext());
            actionAddCallLog.setLabelText(getString(R.string.fab_add_call_log));
            actionAddCallLog.setImageResource(R.drawable.ic_call_log);
            actionAddCallLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.importNumberFromCallLog();
                    floatingActionMenu.close(true);
                }
            });
            FloatingActionButton actionAddContacts = new FloatingActionButton(getContext());
            actionAddContacts.setLabelText(getString(R.string.fab_add_contacts));
            actionAddContacts.setImageResource(R.drawable.ic_contacts);
            actionAddContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here the menu closes before the permission check, so it collapses even when
                    // the picker does not open.
                    floatingActionMenu.close(true);
                    // The picker starts only when validateReadContactsPermission returns true. Its
                    // result comes back to onActivityResult under REQ_CODE_READ_CONTACTS.
                    if (mPresenter.validateReadContactsPermission()) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, REQ_CODE_READ_CONTACTS);
                    }
                }
            });
            floatingActionMenu.addMenuButton(actionAdd);
            floatingActionMenu.addMenuButton(actionAddCallLog);
            floatingActionMenu.addMenuButton(actionAddContacts);
            // The rebuilt menu is shown with animation once all three buttons are in place.
            floatingActionMenu.showMenu(true);
        }
    }

    @OnClick(R.id.btn_alert)
    public void goToSettings() {
        ((MainActivity) getActivity()).goToSettingsView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
        // The list is reloaded on every resume, not just at creation, so it reflects the
        // presenter's current data whenever the screen returns.
        mPresenter.loadNumbers(true);
        ((MainActivity) getActivity()).setTitle(getString(R.string.app_name));
        setupFloatingActionMenu();
    }

    @Override
    public void onPhoneNumberBlock(PhoneNumber number, boolean block) {
        mPresenter.setBlock(number, block);
    }

    @Override
    public void onPhoneNumberNotify(PhoneNumber number, boolean notify) {
        mPresenter.setNotify(number, notify);
    }

    @Override
    public void showNumbers(final List<PhoneNumber> numbers) {
        // Replaces the adapter's content. mNumberAdapter exists only after onActivityCreated, so
        // the presenter must not call this earlier.
        mNumberAdapter.setPhoneNumbers(numbers);
    }

    @Override
    public void setPresenter(NumbersContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showNumberEmptyToast() {
        Toast.makeText(getContext(), getString(R.string.toast_number_empty), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNoNumbersToast() {
        // Uses the same message as showNumberEmptyToast.
        Toast.makeText(getContext(), getString(R.string.toast_number_empty), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPhoneNumberDuplicatedToast() {
        Toast.makeText(getContext(), getString(R.string.toast_number_duplicated),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPhoneNumberAddedSnackbar() {
        showFragmentSnackbar(getString(R.string.snack_number_added));
    }

    @Override
    public void showPhoneNumberEditedSnackbar() {
        showFragmentSnackbar(getString(R.string.snack_number_edited));
    }

    @Override
    public void showPhoneNumberRemovedSnackbar(final PhoneNumber number) {
        // The snackbar's undo action re-adds the removed number through the presenter with its
        // saved action type and name. The number is turned back into text because this addNumber
        // overload takes it as a string.
        showFragmentSnackbar(getString(R.string.snack_number_removed),
                getString(R.string.snack_number_removed_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.addNumber(String.valueOf(number.getNumber()),
                                number.getActionType(), number.getName());
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void showImportDialog(final Cursor result) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        // Cursor positions of checked rows, kept in the order they were checked; the OK handler
        // reads them back.
        final ArrayList<Integer> selected = new ArrayList<>();
        dialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // The cursor supplies both the label column and the initial checked state. Rows the cursor
        // already marks as checked start ticked but are not in selected until the user toggles
        // them.
        dialogBuilder.setMultiChoiceItems(result, NumberCursor.COL_CHECKED, NumberCursor.COL_NUMBER, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                Timber.d("onClick " + i + " " + b);
                if (b) {
                    // The contains check keeps each position at most once, so a row reported as
                    // checked twice cannot add its number twice.
                    if (!selected.contains(i)) {
                        selected.add(i);
                    }
                } else {
                    if (selected.contains(i)) {
                        // Integer.valueOf makes remove delete the element equal to i rather than
                        // the element at index i. For example, with selected = [1, 4], unchecking
                        // row 1 leaves [4], whereas remove(1) by index would leave [1].
                        selected.remove(Integer.valueOf(i));
                    }
                }
                Timber.d("current list: ");
                for (Integer pos : selected) {
                    Timber.d("" + pos);
                }
            }
        });
        dialogBuilder.setTitle(R.string.dialog_add_number);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                for (Integer position : selected) {
                    // Each stored position is revisited in the cursor. Column 1 is read as the
                    // number and column 2 as the name, and every entry is added with action type
                    // 0.
                    result.moveToPosition(position);
                    String number = result.getString(1);
                    String name = result.getString(2);
                    Timber.d("adding " + position + " " + number + " " + name);
                    mPresenter.addNumber(number, 0, name);
                }
            }
        });
        // Every way out of the dialog, OK, cancel, back or a tap outside, dismisses it.
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing here ties the cursor's lifetime to the dialog, so it stays open while
                // the OK handler still reads from it.
                result.close();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Asks for one number with a phone keypad. The raw text, even when empty, goes to the
     * single-argument addNumber, so any checks happen there.
     */
    public void showAddNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.dialog_add_number));
        final EditText input = new EditText(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint(R.string.dialog_number_hint);
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String number = input.getText().toString();
                mPresenter.addNumber(number);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Prefills the current name and passes whatever text is confirmed, empty included, to
     * editNumberName.
     */
    public void showEditNameDialog(final PhoneNumber number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.dialog_edit_number));
        final EditText input = new EditText(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        input.setHint(R.string.dialog_number_hint);
        input.setText(number.getName());
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String name = input.getText().toString();
                mPresenter.editNumberName(number, name);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Prefills the current number as text. Unlike the add dialog, an empty entry is rejected here
     * with a toast, and swapNumber is not called.
     */
    public void showEditNumberDialog(final PhoneNumber number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.dialog_edit_number));
        final EditText input = new EditText(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        input.setHint(R.string.dialog_number_hint);
        input.setText(String.valueOf(number.getNumber()));
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String newNumber = input.getText().toString();
                if (!newNumber.isEmpty()) {
                    mPresenter.swapNumber(number, newNumber);
                } else {
                    Toast.makeText(getContext(), getString(R.string.toast_number_empty),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks for confirmation before removal; only the Yes button calls removeNumber.
     */
    public void showRemoveDialog(final PhoneNumber number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.dialog_remove_number));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mPresenter.removeNumber(number);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Timber.d("onContextItemSelected");
        PhoneNumber number = null;
        try {
            // Any exception from the cast or the lookup is logged, and the menu item is handed to
            // the superclass.
            number = ((NumberAdapter) mRecyclerView.getAdapter()).getPhoneNumberByPosition(
                    item.getOrder());
        } catch (Exception e) {
            Timber.d(e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }
        // A null entry opens no dialog. The superclass still sees the item, as it does after every
        // handled choice.
        if (number != null) {
            Timber.d("onContextItemSelected " + number.getNumber());
            switch (item.getItemId()) {
                case R.id.menu_edit_name:
                    showEditNameDialog(number);
                    break;
                case R.id.menu_edit_number:
                    showEditNumberDialog(number);
                    break;
                case R.id.menu_remove:
                    showRemoveDialog(number);
                    break;
            }
        } else {
            Timber.d("onContextItemSelected task == null");
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void requestReadCallLogPermission() {
        // Requested through the fragment, so the answer is delivered to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, REQ_CODE_READ_CALL_LOG);
    }

    @Override
    public void requestReadContactsPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQ_CODE_READ_CONTACTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request delivers no results, and nothing was granted.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is read, since each request made here asks for exactly one
        // permission. The outcome is only logged, so a later action has to check the permission
        // again through the presenter.
        Timber.d(requestCode + " " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
        switch (requestCode) {
            case REQ_CODE_READ_CALL_LOG:
                Timber.d("REQ_CODE_READ_CALL_LOG " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                break;
            case REQ_CODE_READ_CONTACTS:
                Timber.d("REQ_CODE_READ_CONTACTS " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                break;
            default:
                // Codes other than the two above go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
