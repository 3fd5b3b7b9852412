/*
 * Settings screen for the signed-in user. It shows session details and lets the user change the
 * nickname, the video flag and the Bluetooth unlock switch, calibrate Bluetooth, and log out.
 * Nickname edits and video toggles share editPersonalInfo, which sends one user-info update. A
 * null isVideoable marks a nickname edit, which shows a progress dialog and toasts a refusal. A
 * non-null value marks a silent toggle that is put back when it fails. The Bluetooth switch stores
 * its state in SPU and broadcasts an open or close action. Turning it on needs a calibrated value,
 * which showAdjustDialog stores. logout undoes the session, the saved login and the unlock state,
 * then returns to login.
 */
package com.brirolor.cocmuh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.analysis.UpdateUserInfoRequestAnalysis;
import com.brirolor.cocmuh.model.ResponseResult;
import com.brirolor.cocmuh.model.UpdateUserInfoJson;
import com.brirolor.cocmuh.process.BluetoothLoop;
import com.brirolor.cocmuh.receiver.ReceiverAction;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.BluetoothAdjust;
import com.brirolor.cocmuh.util.DLog;
import com.brirolor.cocmuh.util.SPU;
import com.brirolor.cocmuh.util.ShowMessage;
import com.brirolor.cocmuh.util.TCUtils;
import com.brirolor.cocmuh.view.CheckSwitchButton;
import com.yzx.api.UCSService;

public class SettingActivity extends BaseActivity {

	private CheckSwitchButton mSwitchBT, mSwitchVideo;
	private TextView mTextNick, mTextUser, mTextAddr;
	/**
	 * Static, so the value is shared by every instance; it is updated only after the server
	 * accepts a change, and each video toggle sends it again so the nickname stays the same.
	 */
	private static String mNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initView();
	}

	private void initView() {
		mTextNick = (TextView) findViewById(R.id.a_set_txtnick);
		mTextUser = (TextView) findViewById(R.id.a_set_txtuser);
		mTextAddr = (TextView) findViewById(R.id.a_set_txtaddr);
		mSwitchBT = (CheckSwitchButton) findViewById(R.id.a_set_switch_BT);
		mSwitchVideo = (CheckSwitchButton) findViewById(R.id.a_set_switch_video);
		// Boolean.valueOf(String) is true only for "true" in any case, so a missing or other
		// stored value shows the switch off.
		mSwitchVideo.setChecked(Boolean.valueOf(SPU.getVideoable(this)));
		DLog.v("SET", SPU.getVideoable(this));
		mSwitchVideo.setOnCheckedChangeListener(mOnCheckedChangeListener);

		// Read the same way as the video flag: only a stored "true" turns the switch on.
		String isOpenBt = SPU.getBTUnlockState(this);
		mSwitchBT.setChecked(Boolean.parseBoolean(isOpenBt));
		// Attached after the restore, as for the video switch, so opening the screen sends nothing.
		mSwitchBT.setOnCheckedChangeListener(mOnCheckedChangeListener);

		initHeader(R.string.set_title);
		Session session = TCSessionManager.get().getSession();
		// With no session the user rows are hidden, since there is nothing to show.
		if (null == session) {
			mTextNick.setVisibility(View.GONE);
			mTextUser.setVisibility(View.GONE);
			mTextAddr.setVisibility(View.GONE);
		} else {
			mNickName = session.getH_NikeName();
			showNickName(mNickName);
			mTextUser.setText(session.getH_Name());
			mTextAddr.setText(session.getH_Address());
		}
	}

	/**
	 * Shows the nickname, or the add-nickname hint when there is none.
	 */
	private void showNickName(String nickName) {
		if (TCUtils.isEmpty(nickName)) {
			mTextNick.setText(getString(R.string.set_hint_add_nickname));
		} else {
			mTextNick.setText(nickName);
		}
	}

	/**
	 * Puts the video switch back to its state before the toggle, without the listener, so that
	 * the return sends no update.
	 */
	private void putVideoSwitchBack(String isVideoable) {
		mSwitchVideo.setOnCheckedChangeListener(null);
		// isVideoable is the state that was asked for, so its opposite is the state before the
		// toggle, e.g. a failed "true" sets the switch off.
		mSwitchVideo.setChecked(!Boolean.valueOf(isVideoable));
		mSwitchVideo.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	@Override
	public void onXMLClickListener(View v) {
		super.onXMLClickListener(v);
		switch (v.getId()) {
		case R.id.a_set_layoutabout:
			intent(AboutActivity.class, null);
			break;
		case R.id.a_set_layout_nickname:
			// 昵称修改对话框
			showNicknameDialog();
			break;
		case R.id.a_set_layout_btadjust:
			showAdjustDialog();
			break;
		case R.id.a_set_layoutfpass:
			Bundle args = new Bundle();
			args.putBoolean("isForgot", false);
			intent(AFPasswordActivity.class, args);
			break;
		case R.id.a_set_loginout:
			showLogoutDialog();
			break;
		}
	}

	private void showNicknameDialog() {
		final Dialog dialog = new Dialog(SettingActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		View view = getLayoutInflater().inflate(R.layout.dialog_default, null);
		TextView textTitle = (TextView) view
				.findViewById(R.id.tv_dialog_title);
		textTitle.setText(R.string.set_nickname);
		TextView textContent = (TextView) view
				.findViewById(R.id.tv_dialog_content);
		textContent.setVisibility(View.GONE);
		final EditText edt = (EditText) view.findViewById(R.id.edt_dialog);
		edt.setVisibility(View.VISIBLE);
		edt.setHint(R.string.set_hint_nickname);
		// Prefills from the shown text only when a nickname is known, so the add-nickname hint is
		// never copied into the edit box.
		if (!TCUtils.isEmpty(mNickName)) {
			edt.setText(mTextNick.getText().toString().trim());
		}
		Button btn_cancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
		btn_cancel.setText(R.string.cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.cancel();
				}
			}
		});
		Button btn_confirm = (Button) view
				.findViewById(R.id.btn_dialog_confirm);
		btn_confirm.setText(R.string.confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing null for isVideoable marks this as a nickname edit; the trimmed text is
				// sent even when it is empty.
				editPersonalInfo(edt.getText().toString().trim(), null);
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Sends nothing when there is no session. nickName is always sent; isVideoable is null for
	 * nickname edits and "true"/"false" for video toggles.
	 */
	private void editPersonalInfo(final String nickName, final String isVideoable) {
		Session session = TCSessionManager.get().getSession();
		if (null != session) {
			String houseKey = session.getCur_Sign();
			String houseId = session.getH_AutoID();
			// The progress dialog is shown only for nickname edits; toggles update in the
			// background, and the dismissDialog calls in both listeners run either way.
			if (TextUtils.isEmpty(isVideoable)){
				showDialog();
			}
			UpdateUserInfoRequestAnalysis updateUserInfoRequestAnalysis = new UpdateUserInfoRequestAnalysis(
					houseKey, houseId, new UpdateUserInfoJson(nickName, isVideoable),
					new Response.Listener<ResponseResult>() {

						@Override
						public void onResponse(ResponseResult result) {
							dismissDialog();
							// On success the shown and cached nickname become nickName, which for
							// a toggle is the unchanged mNickName. The video flag is saved to SPU
							// only for toggles, so the switch shows the accepted value next time
							// the screen opens.
							if (result.isOk()) {
								ShowMessage.toastShortMsg(SettingActivity.this,
										getString(R.string.save_success));
								showNickName(nickName);
								mNickName = nickName;
								Session session = TCSessionManager.get()
										.getSession();
								session.setH_NikeName(nickName);
								if (!TextUtils.isEmpty(isVideoable)){
									SPU.setVideoable(SettingActivity.this,isVideoable);
								}
							} else {
								// A refused nickname edit shows the server message; a refused
								// toggle quietly puts the switch back.
								if (TextUtils.isEmpty(isVideoable)){
									ShowMessage.toastShortMsg(
											SettingActivity.this,
											result.getMessage());
								}else {
									putVideoSwitchBack(isVideoable);
								}
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(SolleyException exception) {
							dismissDialog();
							ShowMessage.toastShortMsg(SettingActivity.this,
									getString(R.string.error_connect));
							if (!TextUtils.isEmpty(isVideoable)) {
								// Puts the switch back, as for a refused toggle.
								putVideoSwitchBack(isVideoable);
							}
						}
					});
			addRequest(updateUserInfoRequestAnalysis);
		}
	}

	private void showLogoutDialog() {
		final Dialog dialog = new Dialog(SettingActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		View view = getLayoutInflater().inflate(R.layout.dialog_default, null);
		TextView textTitle = (TextView) view
				.findViewById(R.id.tv_dialog_title);
		textTitle.setText(R.string.set_loginout);
		TextView textContent = (TextView) view
				.findViewById(R.id.tv_dialog_content);
		textContent.setText(R.string.set_logout_content);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
		btn_cancel.setText(R.string.cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.cancel();
				}
			}
		});
		Button btn_confirm = (Button) view
				.findViewById(R.id.btn_dialog_confirm);
		btn_confirm.setText(R.string.set_logout_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Logs out in order: it removes the saved account and password, and broadcasts a close if the
	 * Bluetooth loop is running. It stores the unlock state as off, clears the session, finishes
	 * every other activity, stops the UCS service, opens the login screen and finishes this one.
	 */
	private void logout() {
		SPU.removeAccountPwd(SettingActivity.this);

		if (!BluetoothLoop.isStop) {
			Intent intent = new Intent(
					ReceiverAction.ACTION_BROADCAST_CLOSE_BTUNLOCK);
			sendBroadcast(intent);
		}
		SPU.setBTUnlockState(this, false);
		TCSessionManager.get().clear();
		TCApplication application = (TCApplication) getApplication();
		application.getActivityManager().finishAllActivityExceptOne(
				SettingActivity.class);
		UCSService.uninit();
		// 跳转到登录界面
		intent(LoginActivity.class, null);
		finish();
	}

	/**
	 * One listener serves both switches and picks the action by view id.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.a_set_switch_BT:
				Intent intent = new Intent();
				if (isChecked) {
					// open BT
					if (SPU.getBTvalue(SettingActivity.this) == -1) {
						showAlertDialog();
						buttonView.setChecked(false);
					} else {
						SPU.setBTUnlockState(SettingActivity.this, isChecked);
						intent.setAction(ReceiverAction.ACTION_BROADCAST_OPEN_BTUNLOCK);
						sendBroadcast(intent);
					}
				} else {
					// close BT
					SPU.setBTUnlockState(SettingActivity.this, isChecked);
					intent.setAction(ReceiverAction.ACTION_BROADCAST_CLOSE_BTUNLOCK);
					sendBroadcast(intent);
				}
				break;
			case R.id.a_set_switch_video:
				// Sends the cached nickname together with the new flag as "true" or "false".
				editPersonalInfo(mNickName,String.valueOf(isChecked));
				break;
			}
		}
	};

	/**
	 * Starts cls, adding the extras only when args is not null.
	 */
	private void intent(Class<?> cls, Bundle args) {
		Intent i = new Intent(SettingActivity.this, cls);
		if (null != args)
			i.putExtras(args);
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Tip shown when Bluetooth unlock is turned on before any calibration.
	 */
	public void showAlertDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.set_bt_adjust_tip)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int which) { d.dismiss(); } }).create();
		dialog.show();
	}

	public void showAdjustDialog() {
		// -1 means not yet calibrated and picks the first-calibration text; any other value picks
		// the recalibration text.
		int bt = SPU.getBTvalue(this);

		final Dialog dialog = new Dialog(SettingActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		View view = getLayoutInflater().inflate(R.layout.dialog_default, null);
		TextView textTitle = (TextView) view
				.findViewById(R.id.tv_dialog_title);
		textTitle.setText(R.string.set_bt_adjust);
		TextView textContent = (TextView) view
				.findViewById(R.id.tv_dialog_content);
		Button btn_confirm = (Button) view
				.findViewById(R.id.btn_dialog_confirm);
		if (bt == -1) {
			textContent.setText(R.string.btadjust_tv_adjust);
			btn_confirm.setText(R.string.btadjust_btn_adjust);
		} else {
			textContent.setText(R.string.btadjust_tv_readjust);
			btn_confirm.setText(R.string.btadjust_btn_readjust);
		}
		Button btn_cancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
		btn_cancel.setText(R.string.cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog.cancel();
				}
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 校准蓝牙
				showDialog();
				BluetoothAdjust adjust = new BluetoothAdjust(SettingActivity.this,
						new BluetoothAdjust.ResultListener() {

							@Override
							public void setResult(int rssi) {
								dismissDialog();
								dialog.dismiss();
								// A result of -1 means calibration failed and the stored value is
								// kept; any other rssi becomes the stored calibration, which lets
								// the Bluetooth switch turn on.
								if (rssi == -1) {
									// The toast goes through the handler so it runs on the thread
									// where the activity built the handler.
									handler.sendEmptyMessage(0);
								} else {
									handler.sendEmptyMessage(1);
									SPU.setBTvalue(SettingActivity.this, rssi);
								}
							}
						});
				adjust.start();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Overrides dispatchMessage instead of handleMessage; what 0 means a failed calibration and 1
	 * a successful one.
	 */
	public Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case 0:
				ShowMessage.toastShortMsg(SettingActivity.this,
						getString(R.string.btadjust_failed));
				break;
			case 1:
				ShowMessage.toastShortMsg(SettingActivity.this,
						getString(R.string.btadjust_success));
				break;
			}
		}
	};
}
