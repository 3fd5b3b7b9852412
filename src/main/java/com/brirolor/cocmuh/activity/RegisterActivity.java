/*
 * Registration form that checks its fields, has the user pick a community and then a room in two
 * child screens, and sends one register request to the server. onXMLClickListener opens
 * CommunityAreaActivity, or CommunityRoomActivity with the chosen community id. onActivityResult
 * saves the returned ids and names in fields. register reads those fields along with the text
 * inputs and the card type that the spinner listener set. The request goes to addRequest behind a
 * progress dialog. The success listener or onErrorResponse closes that dialog.
 */
package com.brirolor.cocmuh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.analysis.RegisterRequestAnalysis;
import com.brirolor.cocmuh.model.ResponseResult;
import com.brirolor.cocmuh.model.request.RegisterRequestInfo;
import com.brirolor.cocmuh.util.ShowMessage;
import com.brirolor.cocmuh.util.TCUtils;

public class RegisterActivity extends BaseActivity {

	/**
	 * Input views, bound once in initView and read only when register runs.
	 */
	private EditText mEditAccount, mEditNickname, mEditPass, mEditPassag,
			mEditName, mEditIDCard, mEditPhone, mEditTel, mEditAuthCode;
	private Spinner mSpnCardType;
	private TextView mTextCommunity, mTextAddress;
	private Button mBtnGetAuthCode;

	/**
	 * mAddrName comes from the room picker and is sent with the request; mAddrInCName is only
	 * shown in mTextAddress.
	 */
	private String mAddrName, mAddrInCName;
	/**
	 * Starts at the code for spinner position 0, so a card type is set even if no selection
	 * callback has run.
	 */
	private String mCardType = "10";

	/**
	 * Null until a community is picked; a null or empty id stops the room picker from opening, and
	 * the id is sent as the request's community.
	 */
	private String mCommunityId, mCommunityName;

	/**
	 * Request codes that tell apart the two picker results in onActivityResult.
	 */
	public static final int RESULT_COMMUNITY_CODE = 101;
	public static final int RESULT_ADDRESS_CODE = 102;
	/**
	 * Extra keys used both ways: EXTRA_DATA passes the community id to the room picker and carries
	 * each picker's id back, and EXTRA_DATA2 carries the display name.
	 */
	public static final String EXTRA_DATA = "extra_data1";
	public static final String EXTRA_DATA2 = "extra_data2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		mEditAccount = (EditText) findViewById(R.id.a_register_eaccount);
		mEditNickname = (EditText) findViewById(R.id.a_register_enickname);
		mEditPass = (EditText) findViewById(R.id.a_register_epass);
		mEditPassag = (EditText) findViewById(R.id.a_register_epassag);
		mEditName = (EditText) findViewById(R.id.a_register_ename);
		mEditIDCard = (EditText) findViewById(R.id.a_register_eidcard);
		mEditPhone = (EditText) findViewById(R.id.a_register_ephone);
		mEditTel = (EditText) findViewById(R.id.a_register_etel);
		mEditAuthCode = (EditText) findViewById(R.id.a_register_eauthcode);

		mSpnCardType = (Spinner) findViewById(R.id.a_register_spn_cardtype);

		mTextCommunity = (TextView) findViewById(R.id.a_register_tcommunity);
		mTextAddress = (TextView) findViewById(R.id.a_register_taddress);
		mBtnGetAuthCode = (Button) findViewById(R.id.a_register_bgetauthcode);
		initHeader(R.string.register_title);

		mSpnCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps list position to the card type code sent with the request, e.g. position 2
				// gives "20"; a position above 4 keeps the previous code.
				switch (position) {
				case 0:
					mCardType = "10";
					break;
				case 1:
					mCardType = "14";
					break;
				case 2:
					mCardType = "20";
					break;
				case 3:
					mCardType = "38";
					break;
				case 4:
					mCardType = "99";
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onXMLClickListener(View v) {
		super.onXMLClickListener(v);
		switch (v.getId()) {
		case R.id.a_register_tcommunity:
			Intent intent = new Intent(this, CommunityAreaActivity.class);
			startActivityForResult(intent, RESULT_COMMUNITY_CODE);
			break;
		case R.id.a_register_taddress:
			// 选择楼号 房号
			if (TCUtils.isEmpty(mCommunityId)) {
				ShowMessage.toastShortMsg(this,
						getString(R.string.register_hint_community));
				return;
			}
			Intent intent2 = new Intent(this, CommunityRoomActivity.class);
			intent2.putExtra(EXTRA_DATA, mCommunityId);
			startActivityForResult(intent2, RESULT_ADDRESS_CODE);
			break;
		case R.id.a_register_bcommit:
			register();
			break;
		}
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure with one toast, so the user
	 * fixes one field at a time. Values are trimmed, so whitespace-only input counts as empty.
	 * Passwords are compared after trimming, e.g. "abc " and "abc" match.
	 */
	private void register() {
		String account = mEditAccount.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.login_hint_account));
			return;
		}
		String password = mEditPass.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.register_hint_pass));
			return;
		}
		String passwordag = mEditPassag.getText().toString().trim();
		if (TextUtils.isEmpty(passwordag)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.register_hint_passag));
			return;
		}
		if (!password.equals(passwordag)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.register_pass_error));
			return;
		}

		String nickname = mEditNickname.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.login_hint_nickname));
			return;
		}

		String name = mEditName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.register_hint_name));
			return;
		}

		String id_card = mEditIDCard.getText().toString().trim();
		if (TextUtils.isEmpty(id_card)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.register_hint_idcard));
			return;
		}
		String phone = mEditPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.register_hint_phone));
			return;
		}
		String tel = mEditTel.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.register_hint_tel));
			return;
		}
		// Checks the shown community text rather than mCommunityId; both are set together in
		// onActivityResult.
		String community = mTextCommunity.getText().toString().trim();
		if (TextUtils.isEmpty(community)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.register_hint_community));
			return;
		}
		// The address text is cleared when the community changes, so this check forces a room to
		// be picked again for the new community.
		String address = mTextAddress.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			ShowMessage.toastShortMsg(this,
					getString(R.string.register_hint_addr));
			return;
		}
		RegisterRequestInfo registerRequestInfo = new RegisterRequestInfo(name,
				account, password, mCommunityId, phone, id_card, address,
				nickname, tel, mCardType);
		// mAddrName goes in beside the request info; the activity itself is passed as the last
		// argument, and its onErrorResponse closes the dialog on failure.
		RegisterRequestAnalysis registerRequestAnalysis = new RegisterRequestAnalysis(
				registerRequestInfo, mAddrName,
				new Response.Listener<ResponseResult>() {

					@Override
					public void onResponse(ResponseResult object) {
						dismissDialog();
						// On success the screen closes; on refusal the server message is shown and
						// the form keeps its input for another try.
						if (object.isOk()) {
							ShowMessage.toastShortMsg(RegisterActivity.this,
									getString(R.string.register_success));
							finish();
						} else {
							ShowMessage.toastShortMsg(RegisterActivity.this,
									object.getMessage());
						}

					}
				}, this);
		// The request is queued before the dialog is shown; whichever listener fires then
		// dismisses it.
		addRequest(registerRequestAnalysis);
		showDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker returns a result code other than RESULT_OK, so the current choices
		// stay as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_COMMUNITY_CODE) {
				if (data != null) {
					String communityId = data.getStringExtra(EXTRA_DATA);
					// A room chosen in another community is cleared, so it has to be chosen again.
					if (!TextUtils.equals(communityId, mCommunityId)) {
						mAddrName = null;
						mTextAddress.setText(null);
					}
					// Assigned only after the comparison above, so that check sees the previous
					// community id.
					mCommunityId = communityId;
					mCommunityName = data.getStringExtra(EXTRA_DATA2);
					mTextCommunity.setText(mCommunityName);
				}
			} else if (requestCode == RESULT_ADDRESS_CODE) {
				if (data != null) {
					// The id goes in mAddrName for the request and the display name in
					// mAddrInCName, the same EXTRA_DATA/EXTRA_DATA2 split as the community result.
					mAddrName = data.getStringExtra(EXTRA_DATA);
					mAddrInCName = data.getStringExtra(EXTRA_DATA2);
					mTextAddress.setText(mAddrInCName);
				}
			}

		}
	}

	@Override
	public void onErrorResponse(SolleyException e) {
		// Base handling runs first, and then the progress dialog from register is closed.
		super.onErrorResponse(e);
		dismissDialog();
	}
}
