/*
 * Shows a video call screen for outgoing and incoming calls through the UCSCall SDK. onCreate
 * wakes and unlocks the device, reads the call extras, binds views, registers a receiver for
 * call-state broadcasts and then starts dialing or ringing. The receiver and the button handler
 * share fields such as mCurCallId, mIsHangUp and mCallRecord, and a Handler runs camera refresh
 * and close one second later. onDestroy saves the CallRecord, hangs up unless mIsHangUp was set,
 * unregisters the receiver and releases the wake and keyguard locks taken in onCreate.
 */
package com.brirolor.cocmuh.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.cocassistlib.ucs.UcsAssistService;
import com.brirolor.cocassistlib.ucs.UcsDefineAction;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.db.CallRecordsDB;
import com.brirolor.cocmuh.model.CallRecord;
import com.brirolor.cocmuh.receiver.ReceiverAction;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.SPU;
import com.brirolor.cocmuh.util.ShowMessage;
import com.brirolor.cocmuh.util.TCUtils;
import com.yzx.api.CallType;
import com.yzx.api.RotateType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSMessage;

/**
 * @ClassName: VideoActivity
 * @Description: 拨打与来电界面
 * 
 */
public class VideoActivity extends BaseActivity {
	/**
	 * Values of EXTRA_ACCORDCALL; when the extra is missing, the call is treated as CALL_COME.
	 */
	public final static int CALL_TO = 0;
	public final static int CALL_COME = 1;
	public final static String EXTRA_ACCORDCALL = "extra_accordcall";
	private int mCallType = CALL_COME;// 标识拨号与来电
	private boolean open_headset = false;// 标识是否通话开启耳机
	/**
	 * Set by a hangup broadcast or the hangup button; onDestroy then skips its own hangUp call and
	 * shows the call-over toast instead.
	 */
	private boolean mIsHangUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		// Runs before the call starts so a ringing call turns the screen on and disables the
		// keyguard; wakeAndUnlock(false) in onDestroy undoes both.
		wakeAndUnlock(true);
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		// Created before getExtra and initCall because initCall fills its account, client, name
		// and time.
		mCallRecord = new CallRecord();
		getExtra();
		// init must run before initCall, which writes to mTextTitle and passes both layouts to the
		// camera setup.
		init();
		initReceiver();
		initCall();
	}

	private void getExtra() {
		if (getIntent() != null) {
			mCallType = getIntent().getIntExtra(EXTRA_ACCORDCALL, CALL_COME);
			mCurCallId = getIntent().getStringExtra(UcsAssistService.EXTRA_CALLID);
			mTransData = getIntent().getStringExtra(UcsAssistService.EXTRA_CALLDATA);
			mCurClient = getIntent().getStringExtra(UcsAssistService.EXTRA_CALLCLIENT);
		}

		// Falls back from the intent's display data to the equipment map entry for this client,
		// then to the default call name, so the title always has a name.
		if (TextUtils.isEmpty(mTransData)
				&& TCSessionManager.get().getEquipmentMaps() != null) {
			mTransData = TCSessionManager.get().getEquipmentMaps()
					.get(mCurClient);
		}

		if (TextUtils.isEmpty(mTransData))
			mTransData = getString(R.string.call_defName);
	}

	private LinearLayout mRemoteLayout;
	private LinearLayout mLocalLayout;
	private ImageView mImageAnswer;// 接听
	private ImageView mImageSpeaker;// 扬声
	private TextView mTextTitle;// 标题

	private void init() {
		mRemoteLayout = (LinearLayout) findViewById(R.id.a_video_remotelayout);
		mLocalLayout = (LinearLayout) findViewById(R.id.a_video_locallayout);

		mImageAnswer = (ImageView) findViewById(R.id.a_video_answer);
		mImageSpeaker = (ImageView) findViewById(R.id.a_video_speaker);

		mTextTitle = (TextView) findViewById(R.id.a_v_title);
	}

	private void initCall() {
		// Needs the layouts bound by init; the remote and local layouts are handed to the SDK's
		// camera setup.
		UCSCall.initCameraConfig(this, mRemoteLayout, mLocalLayout);
		UCSCall.setSpeakerphone(true);
		// An outgoing call dials a video call to mCurClient and marks the record type "1"; an
		// incoming call only rings and pulls the remote camera while it waits for the answer
		// button.
		if (mCallType == CALL_TO) {
			mTextTitle.setText(getString(R.string.call_to) + mTransData);
			UCSCall.dial(this, CallType.VIDEO, mCurClient);
			mCallRecord.setType("1");
		} else {
			mTextTitle.setText(mTransData + getString(R.string.call_come));
			UCSCall.startRinging(true);
			UCSCall.refreshCamera(UCSCameraType.REMOTECAMERA);// 来电时，拉取对方监控
			Log.w("CallVideo", "onComingCall to refreshCamera");
		}
		// The local camera is closed for both call types, so only remote video is shown; the SDK
		// result is only logged.
		UCSCall.switchCameraDevice(1, RotateType.DEFAULT);
		int result = UCSCall.closeCamera(UCSCameraType.LOCALCAMERA);// 关闭本地的监控
		Log.d("--------------------------", "-----------------------00 : " + result);

		mCallRecord.setAccount(SPU.getTCCAccount(this));
		mCallRecord.setClient(mCurClient);
		mCallRecord.setCallName(mTransData);
		mCallRecord.setCallTime(TCUtils.getCurrentTime());
	}

	/**
	 * Handles SDK call-state broadcasts and headset plugging while registered, from initReceiver
	 * until onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Updates the call id from extra_data; an outgoing call first pulls the remote camera
			// here, because initCall pulled it only for incoming calls.
			if (action.equals(UcsDefineAction.ACTION_UCSCALL_ONALERTING)) {// 振铃
				if (intent != null && intent.getExtras() != null) {
					mCurCallId = intent.getStringExtra("extra_data");
				}
				if (mCallType == CALL_TO) {
					UCSCall.refreshCamera(UCSCameraType.REMOTECAMERA);// 拨号时，拉取对方监控
					Log.w("CallVideo", "CallOut to refreshCamera");
				}
			} else if (action.equals(UcsDefineAction.ACTION_UCSCALL_ONANSWER)) {// 接听
				if (intent != null && intent.getExtras() != null) {
					mCurCallId = intent.getStringExtra("extra_data");
				}
				UCSCall.setSpeakerphone(true);
				UCSCall.stopCallRinging();
				UCSCall.stopRinging();
				// Headset events switch the speaker only after this point; before the answer they
				// are ignored.
				open_headset = true;

				// When the camera preview is not running yet, message 0 makes mHandler refresh the
				// remote camera one second later.
				if (!UCSCall.isCameraPreviewStatu(VideoActivity.this)) {
					mHandler.sendEmptyMessageDelayed(0, 1000);// 未预览时，延迟1000ms拉取对方监控
					Log.w("CallVideo", "onAnswer and has preview to refreshCamera");
				}
			} else if (action
					.equals(UcsDefineAction.ACTION_UCSCALL_ONDIALFAILED)) {// 呼叫失败
				// Reads the failure code from extra_data2, or 0 when absent, and picks a toast
				// from it; other codes show nothing, and the activity finishes in every case.
				int errorType = intent.getIntExtra("extra_data2", 0);
				UCSCall.stopCallRinging();
				switch (errorType) {
				case 300212:
				case 300213:
					ShowMessage.toastShortMsg(VideoActivity.this,
							getString(R.string.call_busy));
					break;
				case 300214:
					ShowMessage.toastShortMsg(VideoActivity.this,
							getString(R.string.call_outline));
					break;
				default:
					break;
				}
				finish();
			} else if (action.equals(UcsDefineAction.ACTION_UCSCALL_ONHANGUP)) {
				// Marks the call as ended by the remote side so onDestroy does not hang up again.
				mIsHangUp = true;
				finish();
			} else if (intent.getAction()
					.equals(Intent.ACTION_HEADSET_PLUG)) {
				// The standard ACTION_HEADSET_PLUG "state" extra is 1 when the headset is plugged
				// in and 0 when it is unplugged.
				if (intent.getIntExtra("state", 0) == 1 && open_headset) {// 耳机插入
					UCSCall.setSpeakerphone(false);// 关闭扬声器
				} else if (intent.getIntExtra("state", 0) == 0 && open_headset) {// 耳机拔出
					UCSCall.setSpeakerphone(true);// 开启扬声器
				}
			}
		}
	};

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock;

	private String mCurClient;
	private String mCurCallId;
	private String mTransData;
	
	/**
	 * Filled in during the call and inserted into CallRecordsDB once, in onDestroy.
	 */
	CallRecord mCallRecord = null;
	/**
	 * Holds the answer timestamp in ms, not a duration, until onDestroy subtracts it from the
	 * current time; e.g. answered at 10000 and destroyed at 70000 gives 60000.
	 */
	private long mCallDuration = 0;

	/**
	 * what 0 refreshes the remote camera and what 1 closes all cameras; every sender posts these
	 * with a one-second delay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				UCSCall.refreshCamera(UCSCameraType.REMOTECAMERA);
				break;
			case 1:
				UCSCall.closeCamera(UCSCameraType.ALL);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		mHandler.sendEmptyMessageDelayed(1, 1000);// 挂断后，1000ms去关闭预览
		UCSCall.stopRinging();
		UCSCall.stopCallRinging();
		
		if (mCallRecord.getStatus() == "1") {
			mCallRecord.setCallDuration(System.currentTimeMillis() - mCallDuration);
		}
		CallRecordsDB db = new CallRecordsDB(this);
		db.insert(mCallRecord);
		
		// Hangs up here only when neither the remote side nor the hangup button ended the call,
		// e.g. when the activity closes after a dial failure.
		if (!mIsHangUp)
			UCSCall.hangUp("");
		else
			ShowMessage.toastShortMsg(this, getString(R.string.call_over));
		unregisterReceiver(mReceiver);

		wakeAndUnlock(false);
		setVolumeControlStream(AudioManager.STREAM_RING);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.w("CallVideo", "onResume to refreshCamera " + this);
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// Returning from the stopped state pulls the remote camera again.
		mHandler.sendEmptyMessageDelayed(0, 1000);// 延迟1000ms拉取对方监控
		Log.w("CallVideo", "onRestart to refreshCamera " + this);
		super.onRestart();
	}

	@Override
	protected void onPause() {
		Log.w("CallVideo", "onPause " + this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.w("CallVideo", "onStop " + this);
		super.onStop();
	}

	@Override
	public void onXMLClickListener(View v) {
		super.onXMLClickListener(v);
		switch (v.getId()) {
		case R.id.a_video_answer:// 接听
			mTextTitle.setText(mTransData + getString(R.string.call_ing));
			mImageAnswer.setVisibility(View.GONE);
			mImageSpeaker.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.video_speaker_pre));
			mImageSpeaker.setVisibility(View.VISIBLE);
			// An incoming call is answered through the SDK and timing starts; for an outgoing call
			// the button instead sends the ANSWER message to the client.
			if (mCallType == CALL_COME) {
				UCSCall.stopRinging();
				UCSCall.answer("");
				mCallRecord.setStatus("1");
				mCallDuration = System.currentTimeMillis();
			} else {
				UCSMessage.sendUcsMessage(mCurClient, COCConfig.ANSWER, null, 1);// 发送接听的IM消息
			}
			break;
		case R.id.a_video_speaker:// 扬声器
			// The icon is chosen from the state before the toggle and the speaker is then flipped,
			// so the icon matches the new state: on becomes off with the nor icon, off becomes on
			// with the pre icon.
			if (UCSCall.isSpeakerphoneOn()) {
				mImageSpeaker.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_speaker_nor));
			} else {
				mImageSpeaker.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_speaker_pre));
			}
			UCSCall.setSpeakerphone(!UCSCall.isSpeakerphoneOn());
			break;
		case R.id.a_video_unlock:// 开锁
			// The current time in ms is appended to TCUNLOCK, so each unlock message has a
			// different text; the record is flagged as unlocked.
			UCSMessage.sendUcsMessage(mCurClient, COCConfig.TCUNLOCK + System.currentTimeMillis()
								, null, 1);
			mCallRecord.setUnlock("1");
			break;
		case R.id.a_video_hangup:// 挂断
			// finish is delayed 1.5 s after hangUp; mIsHangUp keeps onDestroy from hanging up a
			// second time.
			mIsHangUp = true;
			UCSCall.stopRinging();
			UCSCall.hangUp("");
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;
		}
	}

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UcsDefineAction.ACTION_UCSCALL_ONALERTING);
		intentFilter.addAction(UcsDefineAction.ACTION_UCSCALL_ONANSWER);
		intentFilter.addAction(UcsDefineAction.ACTION_UCSCALL_ONDIALFAILED);
		intentFilter.addAction(UcsDefineAction.ACTION_UCSCALL_ONHANGUP);
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Only broadcasts from senders holding ReceiverAction.PERMISSION_BROADCAST are delivered;
		// onDestroy unregisters the receiver.
		registerReceiver(mReceiver, intentFilter, ReceiverAction.PERMISSION_BROADCAST, null);
	}

	/**
	 * true takes a bright-screen wake lock that also turns the screen on and disables the
	 * keyguard; false reverses both and skips any lock that was never created.
	 */
	private void wakeAndUnlock(boolean acquire) {
		if (acquire) {
			// 获取电源管理器对象
			mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			// 点亮屏幕
			mWakeLock.acquire();

			// 得到键盘锁管理器对象
			mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
			// 解锁
			mKeyguardLock.disableKeyguard();
		} else {
			if (mKeyguardLock != null)
				mKeyguardLock.reenableKeyguard();
			if (mWakeLock != null)
				mWakeLock.release();
		}

	}
}
