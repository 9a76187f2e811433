/*
 * Settings screen with switches that turn the call blocker and its options on or off, plus two
 * buttons that hand overlay tests to the presenter. Each switch change goes to a SettingsContract
 * presenter validate method. The request methods ask for missing permissions, and the result
 * callbacks set the switch from what was granted, which fires its listener again. onCreateView
 * restores the switches from PreferencesHelper and turns off, saving false, any whose permission
 * is no longer held. The switches are nested: the app switch enables the second level, and a
 * checked, enabled blocking-calls switch enables the third.
 */
package pl.calnovik.numberblacklist.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import pl.calnovik.numberblacklist.R;
import pl.calnovik.numberblacklist.activity.MainActivity;
import pl.calnovik.numberblacklist.fragment.parent.BaseFragment;
import pl.calnovik.numberblacklist.mvp.contract.SettingsContract;
import pl.calnovik.numberblacklist.receivers.PhoneReceiver;
import pl.calnovik.numberblacklist.utils.PreferencesHelper;
import pl.calnovik.utils.overlay.OverlayService;

import timber.log.Timber;

public class SettingsFragment extends BaseFragment implements SettingsContract.View
{
	private SettingsContract.Presenter mPresenter;

	/**
	 * These codes route each request's answer to its branch in onRequestPermissionsResult or
	 * onActivityResult, so they must stay distinct.
	 */
	private static final int REQ_CODE_IGNORE_CALL_LOG_PERMISSION = 101;
	private static final int REQ_CODE_IGNORE_CONTACTS_PERMISSION = 102;
	private static final int REQ_CODE_PHONE_STATE_PERMISSION = 103;
	private static final int REQ_CODE_CALL_PHONE_PERMISSION = 105;
	private static final int REQ_CODE_OVERLAY_PERMISSION = 106;
	private static final int REQ_CODE_CLEAR_CALL_LOG_PERMISSION = 107;

	@BindView(R.id.sw_settings_app)
	protected Switch mSwApp;
	@BindView(R.id.sw_settings_overlay)
	protected Switch mSwOverlay;
	@BindView(R.id.sw_settings_blocking_calls_active)
	protected Switch mSwBlockingCalls;
	@BindView(R.id.sw_settings_block_unlisted_numbers)
	protected Switch mSwBlockUnlistedNumbers;
	@BindView(R.id.sw_settings_ignore_called_before)
	protected Switch mSwIgnoreCalledBefore;
	@BindView(R.id.sw_settings_ignore_from_contacts)
	protected Switch mSwIgnoreFromContacts;
	@BindView(R.id.sw_settings_clear_log)
	protected Switch mSwClearCallLog;
	@BindView(R.id.btn_test_pre)
	protected Button mTestPre;
	@BindView(R.id.btn_test_post)
	protected Button mTestPost;

	private Unbinder mUnbinder;

	/**
	 * Switches enabled only while the app switch is checked; filled in onCreateView after binding,
	 * since the arrays hold view references.
	 */
	private Switch[] mSecondLevelOptions;
	/**
	 * Switches enabled only while the blocking-calls switch is both checked and enabled, so
	 * turning the app switch off disables these as well.
	 */
	private Switch[] mThirdLevelOptions;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		Timber.d("onCreateView");
		View root = inflater.inflate(R.layout.fragment_settings, container, false);
		mUnbinder = ButterKnife.bind(this, root);

		mSecondLevelOptions = new Switch[]{mSwOverlay, mSwBlockingCalls, mSwIgnoreFromContacts, mSwIgnoreCalledBefore};
		mThirdLevelOptions = new Switch[]{mSwBlockUnlistedNumbers, mSwClearCallLog};

		// Listeners are attached before setChecked below. When the restored value differs from the
		// switch's current state, the presenter's validate method also runs during view creation.
		mSwApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mPresenter.validateOnOff(mSwApp, isChecked);
			}
		});
		// The click listeners only log; changes are handled by the checked-change listeners.
		mSwApp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Timber.d("mSwApp onClick " + mSwApp.isChecked());
			}
		});

		// The stored state counts only while READ_PHONE_STATE is granted: a saved true with the
		// permission revoked becomes false, is written back, and leaves the switch off.
		boolean isAppActive = PreferencesHelper.isApplicationActive(getContext())
				&& ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		PreferencesHelper.setApplicationActive(getContext(), isAppActive);
		mSwApp.setChecked(isAppActive);

		mSwOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mPresenter.validateOverlay(mSwOverlay, isChecked);
			}
		});
		mSwOverlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Timber.d("mSwOverlay onClick " + mSwOverlay.isChecked());
			}
		});

		// Same rule for the overlay, using OverlayService's check of the system alert window
		// permission.
		boolean isOverlayActive = PreferencesHelper.isOverlayActive(getContext())
				&& OverlayService.isSystemAlertPermissionGranted(getContext());
		PreferencesHelper.setOverlayActive(getContext(), isOverlayActive);
		mSwOverlay.setChecked(isOverlayActive);

		mSwBlockingCalls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mPresenter.validateBlockingCalls(mSwBlockingCalls, isChecked);
			}
		});
		mSwBlockingCalls.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Timber.d("mSwBlockingCalls onClick " + mSwBlockingCalls.isChecked());
			}
		});

		// Blocking calls stays on only while CALL_PHONE is granted.
		boolean isBlockingCallsActive = PreferencesHelper.isBlockingCallsActive(getContext())
				&& ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		PreferencesHelper.setBlockingCallsActive(getContext(), isBlockingCallsActive);
		mSwBlockingCalls.setChecked(isBlockingCallsActive);

		// This option has no permission of its own and skips the presenter. It saves the
		// preference and has the blocking manager reread its options, so the change applies at
		// once.
		mSwBlockUnlistedNumbers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				PreferencesHelper.setBlockingUnlistedCallsActive(getContext(), isChecked);
				PhoneReceiver.getBlockingManager(getContext()).readOptions();
			}
		});
		// Restored straight from the saved preference with no permission check; the listener above
		// saves the same value back if the state changes.
		mSwBlockUnlistedNumbers.setChecked(PreferencesHelper.isBlockingUnlistedCallsActive(getContext()));

		mSwIgnoreCalledBefore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Timber.d("mSwIgnoreCalledBefore onClick " + mSwIgnoreCalledBefore.isChecked());
			}
		});

		mSwIgnoreCalledBefore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mPresenter.validateCallBefore(mSwIgnoreCalledBefore, isChecked);
			}
		});

		// Ignoring numbers called before stays on only while READ_CALL_LOG is granted.
		boolean isIgnoreCalledBeforeActive = PreferencesHelper.isIgnoreCalledBeforeActive(getContext())
				&& ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
		PreferencesHelper.setIgnoreCalledBeforeActive(getContext(), isIgnoreCalledBeforeActive);
		mSwIgnoreCalledBefore.setChecked(isIgnoreCalledBeforeActive);

		mSwIgnoreFromContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mPresenter.validateContacts(mSwIgnoreFromContacts, isChecked);
			}
		});
		mSwIgnoreFromContacts.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Timber.d("mSwIgnoreFromContacts onClick " + mSwIgnoreFromContacts.isChecked());
			}
		});

		// Ignoring contacts stays on only while READ_CONTACTS is granted.
		boolean isIgnoreFromContactsActive = PreferencesHelper.isIgnoreFromContactsActive(getContext())
				&& ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
		PreferencesHelper.setIgnoreFromContactsActive(getContext(), isIgnoreFromContactsActive);
		mSwIgnoreFromContacts.setChecked(isIgnoreFromContactsActive);

		mSwClearCallLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mPresenter.validateClearCallLog(mSwClearCallLog, isChecked);
			}
		});
		mSwClearCallLog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Timber.d("mSwClearCallLog onClick " + mSwClearCallLog.isChecked());
			}
		});

		// Clearing the call log needs both WRITE_CALL_LOG and READ_CALL_LOG; if either is missing
		// it is turned off.
		boolean isClearCallLogActive = PreferencesHelper.isClearCallLogActive(getContext())
				&& ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
		PreferencesHelper.setClearCallLogActive(getContext(), isClearCallLogActive);
		mSwClearCallLog.setChecked(isClearCallLogActive);

		// Runs after every switch is restored, so the enabled states match the final checked
		// states; e.g. with the app switch off, every second- and third-level switch ends up
		// disabled.
		refreshEnabledSecondLevelOptions();

		return root;
	}

	@OnClick(R.id.btn_test_pre)
	public void testPre()
	{
		mPresenter.testOverlayPre();
	}

	@OnClick(R.id.btn_test_post)
	public void testPost()
	{
		mPresenter.testOverlayPost();
	}

	@Override
	public void showToastCleaningForTest()
	{
		Toast.makeText(getContext(), getString(R.string.toast_cleaning_for_test), Toast.LENGTH_LONG).show();
	}

	@Override
	public void setPresenter(SettingsContract.Presenter presenter)
	{
		this.mPresenter = presenter;
	}

	@Override
	public void requestOverlaySetting()
	{
		showFragmentSnackbar(R.string.settings_snack_turn_on_overlay);
	}

	@Override
	public void requestOverlayPermission()
	{

		// The package: URI opens the overlay permission screen for this app; the answer comes back
		// through onActivityResult under REQ_CODE_OVERLAY_PERMISSION.
		Intent data = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + getActivity().getPackageName()));
		startActivityForResult(data, REQ_CODE_OVERLAY_PERMISSION);
	}

	@Override
	public void requestPhoneStatePermission()
	{
		// The answer arrives in onRequestPermissionsResult, which checks the app switch only if
		// this permission was granted.
		requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQ_CODE_PHONE_STATE_PERMISSION);
	}

	@Override
	public void requestCallPhonePermission()
	{
		// Two permissions are requested, and the result handler reads only grantResults[0], the
		// CALL_PHONE entry, to set the blocking-calls switch.
		requestPermissions(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CALL_LOG}, REQ_CODE_CALL_PHONE_PERMISSION);
	}

	@Override
	public void requestIgnoreFromCallLogPermission()
	{
		requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, REQ_CODE_IGNORE_CALL_LOG_PERMISSION);
	}

	@Override
	public void requestClearCallLogPermission()
	{
		// Order matters: the result handler reads index 0 as WRITE_CALL_LOG and index 1 as
		// READ_CALL_LOG and turns the switch on only if both are granted.
		requestPermissions(new String[]{Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALL_LOG}, REQ_CODE_CLEAR_CALL_LOG_PERMISSION);
	}

	@Override
	public void requestIgnoreContactsPermission()
	{
		requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQ_CODE_IGNORE_CONTACTS_PERMISSION);
	}

	@Override
	public void refreshEnabledSecondLevelOptions()
	{
		// The enabled state follows the app switch's checked state. The third level is refreshed
		// afterwards because it depends on whether the blocking-calls switch was just enabled or
		// disabled.
		boolean isEnabled = mSwApp.isChecked();
		initEnabledStateOnView(isEnabled, mSecondLevelOptions);
		refreshEnabledThirdLevelOptions();
	}

	@Override
	public void refreshEnabledThirdLevelOptions()
	{
		// Both conditions count: a blocking-calls switch left checked but disabled by the app
		// switch still disables the third level.
		boolean isEnabled = mSwBlockingCalls.isChecked() && mSwBlockingCalls.isEnabled();
		initEnabledStateOnView(isEnabled, mThirdLevelOptions);
	}

	/**
	 * Applies one enabled flag to every switch in the array; a disabled switch keeps its checked
	 * state.
	 */
	private void initEnabledStateOnView(boolean isEnabled, Switch[] switches)
	{
		for (Switch sw : switches)
		{
			sw.setEnabled(isEnabled);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Timber.d(requestCode + " " + resultCode);
		// Only the overlay request comes back here; runtime permission answers arrive in
		// onRequestPermissionsResult.
		switch (requestCode)
		{
			case REQ_CODE_OVERLAY_PERMISSION:
				// The settings screen returns no grant result, so the permission is checked again;
				// setChecked then fires validateOverlay with the real state.
				mSwOverlay.setChecked(OverlayService.isSystemAlertPermissionGranted(getContext()));
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// An interrupted request delivers no results; the switch stays off as the presenter left it.
		if (grantResults.length == 0)
		{
			return;
		}
		// grantResults follows the order of the permissions array sent with the request.
		Timber.d(requestCode + " " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
		switch (requestCode)
		{
			case REQ_CODE_PHONE_STATE_PERMISSION:
				Timber.d("REQ_CODE_PHONE_STATE_PERMISSION " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
				// Setting the switch fires its checked-change listener, so the presenter validates
				// again, now knowing whether the permission was granted or denied.
				mSwApp.setChecked(grantResults[0] == PackageManager.PERMISSION_GRANTED);
				break;
			case REQ_CODE_CALL_PHONE_PERMISSION:
				Timber.d("REQ_CODE_CALL_PHONE_PERMISSION Manifest.permission.CALL_PHONE " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
				mSwBlockingCalls.setChecked(grantResults[0] == PackageManager.PERMISSION_GRANTED);
				break;
			case REQ_CODE_IGNORE_CALL_LOG_PERMISSION:
				Timber.d("REQ_CODE_IGNORE_CALL_LOG_PERMISSION " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
				mSwIgnoreCalledBefore.setChecked(grantResults[0] == PackageManager.PERMISSION_GRANTED);
				break;
			case REQ_CODE_CLEAR_CALL_LOG_PERMISSION:
				Timber.d("REQ_CODE_CLEAR_CALL_LOG_PERMISSION Manifest.permission.WRITE_CALL_LOG" + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
				Timber.d("REQ_CODE_CLEAR_CALL_LOG_PERMISSION Manifest.permission.READ_CALL_LOG" + (grantResults[1] == PackageManager.PERMISSION_GRANTED));
				// Both entries must be granted; with either one denied the switch is set off.
				mSwClearCallLog.setChecked(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED);
				break;
			case REQ_CODE_IGNORE_CONTACTS_PERMISSION:
				Timber.d("REQ_CODE_IGNORE_CONTACTS_PERMISSION " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
				mSwIgnoreFromContacts.setChecked(grantResults[0] == PackageManager.PERMISSION_GRANTED);
				break;
			default:
				// Codes not issued by this fragment go to the base implementation.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults
				);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Timber.d("onActivityCreated");
		// Logs the current grant state of each permission the screen relies on; nothing is
		// changed.
		Timber.d("READ_PHONE_STATE granted: " + (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED));
		Timber.d("SYSTEM_ALERT_WINDOW granted: " + (OverlayService.isSystemAlertPermissionGranted(getContext())));
		Timber.d("READ_CALL_LOG granted: " + (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED));
		Timber.d("READ_CONTACTS granted: " + (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED));
		Timber.d("CALL_PHONE granted: " + (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED));
		Timber.d("WRITE_CALL_LOG granted: " + (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Timber.d("onResume");
		((MainActivity) getActivity()).setTitle(getString(R.string.action_settings));
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Releases the ButterKnife bindings made in onCreateView.
		mUnbinder.unbind();
	}
}
