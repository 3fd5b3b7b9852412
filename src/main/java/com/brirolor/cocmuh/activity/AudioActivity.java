/*
 * Shows an incoming voice call from a client, reusing the video layout with its video area hidden.
 * onCreate keeps the screen awake through PowerLockManager, routes volume keys to the call stream,
 * resolves the caller's name, starts ringing and registers mReceiver for call events. The buttons
 * answer, toggle the speaker, send an unlock message or hang up. Call events broadcast by the UCS
 * service update the call id or close the screen. onDestroy writes the CallRecord to
 * CallRecordsDB, hangs up if the call was not already ended, and undoes the receiver, lock and
 * volume setup.
 */
package com.brirolor.cocmuh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.cocassistlib.ucs.UcsAssistService;
import com.brirolor.cocassistlib.ucs.UcsDefineAction;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.db.CallRecordsDB;
import com.brirolor.cocmuh.model.CallRecord;
import com.brirolor.cocmuh.receiver.ReceiverAction;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.PowerLockManager;
import com.brirolor.cocmuh.util.SPU;
import com.brirolor.cocmuh.util.ShowMessage;
import com.brirolor.cocmuh.util.TCUtils;
import com.yzx.api.RotateType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSMessage;

/**
 * @ClassName: AudioActivity
 * @Description:语音通话Activity【主叫／被叫】
 */
public class AudioActivity extends BaseActivity {
	// 主叫
	public static final int CALL_TO = 0;
	// 被叫
	public static final int CALL_COME = 1;

	public static final String EXTRA_ACCORDCALL = "extra_accordcall";

	private int mCallType = CALL_COME;

	private String mCurCallId;

	private String mTransData,mCurClient;

	private ImageView mImageAnswer, mImageSpeaker;
	private TextView mTextTitle;

	/**
	 * Set once the call has ended from either side, so onDestroy does not hang up again and shows
	 * the call-over toast instead.
	 */
	private boolean mIsHangUp = false;

	private PowerLockManager mPowerLockManager;

	CallRecord mCallRecord = null;
	/**
	 * Holds the answer time in milliseconds until onDestroy turns it into a duration; for example,
	 * answered at 1,000,000 and closed at 1,045,000 gives 45,000.
	 */
	private long mCallDuration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		mPowerLockManager = new PowerLockManager(this);
		mPowerLockManager.acquireLock();
		// Volume keys adjust the call stream while this screen is up; onDestroy switches back to
		// the ring stream.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		mCallRecord = new CallRecord();
		getExtra();
		init();
		initReceiver();
		initCall();
	}

	private void getExtra() {
		if (getIntent() != null) {
			mCurCallId = getIntent().getStringExtra(UcsAssistService.EXTRA_CALLID);
			mTransData = getIntent()
					.getStringExtra(UcsAssistService.EXTRA_CALLDATA);
			mCurClient = getIntent().getStringExtra(
					UcsAssistService.EXTRA_CALLCLIENT);
			
		}
		
		// The display name falls back in order: the intent's call data, then the equipment map
		// entry for the calling client, then a default string.
		if(TextUtils.isEmpty(mTransData)&&TCSessionManager.get().getEquipmentMaps()!=null){
			mTransData=TCSessionManager.get().getEquipmentMaps().get(mCurClient);
		}
		
		if(TextUtils.isEmpty(mTransData)){
			mTransData=getString(R.string.call_defName);
		}

	}

	private void init() {
		findViewById(R.id.a_video_rly).setVisibility(View.INVISIBLE);
		mImageAnswer = (ImageView) findViewById(R.id.a_video_answer);
		mImageSpeaker = (ImageView) findViewById(R.id.a_video_speaker);

		mTextTitle = (TextView) findViewById(R.id.a_v_title);
	}

	private void initCall() {
		UCSCall.setSpeakerphone(true);
		// Any type other than CALL_TO is treated as incoming: the title announces the caller and
		// ringing starts.
		if (mCallType != CALL_TO) {
			mTextTitle.setText(mTransData + getString(R.string.call_come));
			UCSCall.startRinging(true);
		}
		UCSCall.switchCameraDevice(1, RotateType.DEFAULT);

		// The record is filled here so that onDestroy stores it even if the call is never
		// answered.
		mCallRecord.setAccount(SPU.getTCCAccount(this));
		mCallRecord.setClient(mCurClient);
		mCallRecord.setCallName(mTransData);
		mCallRecord.setCallTime(TCUtils.getCurrentTime());
	}

	protected void onDestroy() {
		UCSCall.stopRinging();
		UCSCall.stopCallRinging();
		if (mCallRecord.getStatus() == "1") {
			mCallRecord
					.setCallDuration(System.currentTimeMillis() - mCallDuration);
		}

		// Every visit stores one record, whether or not the call was answered.
		new CallRecordsDB(this).insert(mCallRecord);

		if (!mIsHangUp) {
			UCSCall.hangUp("");
		} else {
			ShowMessage.toastShortMsg(this, getString(R.string.call_over));
		}
		// Pairs with initReceiver; the power lock and volume stream are released alongside it.
		unregisterReceiver(mReceiver);
		mPowerLockManager.releaseLock();
		setVolumeControlStream(AudioManager.STREAM_RING);
		super.onDestroy();
	}

	public void onXMLClickListener(View v) {
		super.onXMLClickListener(v);
		switch (v.getId()) {
		case R.id.a_video_answer:
			mTextTitle.setText(mTransData + getString(R.string.call_ing));
			mImageAnswer.setVisibility(View.GONE);
			mImageSpeaker.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.video_speaker_pre));
			mImageSpeaker.setVisibility(View.VISIBLE);
			// Only an incoming call is answered here; answering also marks the record with status
			// "1" and starts the duration clock.
			if (mCallType == CALL_COME) {
				UCSCall.stopRinging();

				UCSCall.answer("");
				mCallRecord.setStatus("1");
				mCallDuration = System.currentTimeMillis();
			}
			break;
		case R.id.a_video_speaker:
			// The icon shows the state after the toggle below: with the speaker on, it switches to
			// the normal icon and the speaker turns off.
			if (UCSCall.isSpeakerphoneOn()) {
				mImageSpeaker.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_speaker_nor));

			} else {
				mImageSpeaker.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_speaker_pre));
			}
			UCSCall.setSpeakerphone(!UCSCall.isSpeakerphoneOn());
			break;
		case R.id.a_video_unlock:
			// Sends COCConfig.TCUNLOCK followed by the current time in milliseconds to the calling
			// client, and the record notes that an unlock was sent.
			UCSMessage.sendUcsMessage(mCurClient,
					COCConfig.TCUNLOCK+System.currentTimeMillis(), null, 1);
			mCallRecord.setUnlock("1");
			break;

		case R.id.a_video_hangup:
			mIsHangUp = true;
			UCSCall.stopRinging();
			UCSCall.hangUp("");
			// Finishing waits 1.5 seconds after the hang-up; mIsHangUp makes onDestroy show the
			// call-over toast rather than hang up a second time.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					AudioActivity.this.finish();
				}
			}, 1500);
			break;
		default:
			break;
		}
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UcsDefineAction.ACTION_UCSCALL_ONALERTING);
		filter.addAction(UcsDefineAction.ACTION_UCSCALL_ONANSWER);
		filter.addAction(UcsDefineAction.ACTION_UCSCALL_ONDIALFAILED);
		filter.addAction(UcsDefineAction.ACTION_UCSCALL_ONHANGUP);
		// Only broadcasts from senders holding ReceiverAction.PERMISSION_BROADCAST are delivered.
		registerReceiver(mReceiver, filter, ReceiverAction.PERMISSION_BROADCAST, null);

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Alerting and answer events carry the call id in extra_data.
			if (action.equals(UcsDefineAction.ACTION_UCSCALL_ONALERTING)) {
				if (intent != null && intent.getExtras() != null)
					mCurCallId = intent
							.getStringExtra("extra_data");
			} else if (action.equals(UcsDefineAction.ACTION_UCSCALL_ONANSWER)) {
				if (intent != null && intent.getExtras() != null)
					mCurCallId = intent
							.getStringExtra("extra_data");
				// Once the other side answers, ringing stops and the speaker is forced on.
				UCSCall.setSpeakerphone(true);
				UCSCall.stopCallRinging();
				UCSCall.stopRinging();
			} else if (action.equals(UcsDefineAction.ACTION_UCSCALL_ONDIALFAILED)) {
				int code = intent.getIntExtra("extra_data2", 0);
				UCSCall.stopCallRinging();
				// Codes 300212 and 300213 show the call_busy string and 300214 shows call_outline;
				// any other code closes the screen without a message.
				if (code == 300212 || code == 300213) {
					ShowMessage.toastShortMsg(AudioActivity.this,
							getString(R.string.call_busy));
				} else if (code == 300214) {
					ShowMessage.toastShortMsg(AudioActivity.this,
							getString(R.string.call_outline));
				}
				finish();
			} else if (action.equals(UcsDefineAction.ACTION_UCSCALL_ONHANGUP)) {
				// A remote hang-up counts as ended, so onDestroy will not hang up again.
				mIsHangUp = true;
				finish();
			}

		}
	};
}
