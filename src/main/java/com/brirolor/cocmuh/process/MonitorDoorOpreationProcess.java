/*
 * Fetches the current house's door equipment list from the server, asks the UCS messaging service
 * which devices are online, and then unlocks a device or starts video monitoring according to the
 * ActionType. execute calls getData, which shows a progress indicator and sends the request. A
 * successful response triggers a status query and posts a message delayed by one second. When that
 * message fires, the handler copies UcsAssistService.mapStatus into mUserStatus and calls
 * readUserStatus. readUserStatus either unlocks a single online device directly or shows a list
 * for the user to pick from. It also stores a talk-name-to-name map in TCSessionManager.
 */
package com.brirolor.cocmuh.process;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirolor.cocassistlib.solly.RequestQueue;
import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.ucs.UcsAssistService;
import com.brirolor.cocassistlib.ucs.UcsDefineAction;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.activity.VideoActivity;
import com.brirolor.cocmuh.adapter.TEquipmentAdapter;
import com.brirolor.cocmuh.analysis.GetEquipmentRequestAnalysis;
import com.brirolor.cocmuh.model.TEquipment;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCSessionManager;
import com.brirolor.cocmuh.util.DLog;
import com.brirolor.cocmuh.util.Indicator;
import com.brirolor.cocmuh.util.ShowMessage;
import com.brirolor.cocmuh.util.TCDialog;
import com.yzx.api.ClientType;
import com.yzx.api.UCSMessage;
import com.yzx.tcp.packet.UcsStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:-# 公共门口机，开锁、监控的业务流程
 *
 */
public class MonitorDoorOpreationProcess {

	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private RequestQueue mQueue;
	private Indicator mIndicator;
	/**
	 * Refilled in place on each non-empty response. It stays null until the first one, and
	 * readUserStatus is only reached after that.
	 */
	private List<TEquipment> mTEquipments;
	private ActionType actionType;
	/**
	 * Keyed by EQ_TalkName and shared with the list adapter to show online state. It is never
	 * cleared, so entries from earlier runs remain.
	 */
	private HashMap<String,UcsStatus > mUserStatus; 
	
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissDialog();
				// Reads whatever UcsAssistService.mapStatus holds when the delayed message fires.
				// Replies that arrive later are not seen in this run.
				mUserStatus.putAll(UcsAssistService.mapStatus);
				if (mUserStatus != null && mUserStatus.size() > 0) {
					Log.v("UCS", ">>>>>>>>>>to read user state");
					readUserStatus();
				}else{
					Log.v("UCS", ">>>>>>>>>>to read user state null");
					ShowMessage.toastShortMsg(mContext, mContext.getString(R.string.obtain_fail));
				}
				
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 业务流程的枚举
	 *
	 */
	public static enum ActionType{
		/**
		 * getType exposes the numbers 1 and 2.
		 */
		UNLOCK(1),
		SURVEILLANCE(2);
		
		private int type =-1;
		
		ActionType(int t){
			this.type = t;
		}
		
		public int getType(){
			return type;
		}
	}	
	
	public MonitorDoorOpreationProcess(Context context,RequestQueue queue,ActionType type){
		this.mContext = context;
		this.mQueue = queue;
		this.mLayoutInflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		this.actionType = type;
		
		this.mUserStatus = new HashMap<String, UcsStatus>();
	}
	
	public void execute(){
		//先获取数据
		getData();
	}
	
	/**
	 * 从服务器获取设备列表
	 */
	private void getData(){	
		// With no session nothing happens, and no indicator is shown.
		Session session = TCSessionManager.get().getSession();
		if(session != null){
			final String houseKey = session.getCur_Sign();
			final String houseId = session.getH_AutoID();
			new GetEquipmentRequestAnalysis(houseKey,houseId,
					new Response.Listener<List<TEquipment>>() {

						@Override
						public void onResponse(List<TEquipment> object) {
							// A null or empty list is handled the same way as a request error: a
							// toast, then the indicator closes.
							if (object != null && !object.isEmpty()) {
								if(mTEquipments == null)
									mTEquipments = new ArrayList<TEquipment>();
								else
									mTEquipments.clear();
								
								for(TEquipment t : object){
									mTEquipments.add(t);
								}

								//CLIENT  发送查询用户在线状态请求
								ArrayList<String> clients = new ArrayList<String>();
								for(TEquipment equipment:object){
									clients.add(equipment.getEQ_TalkName());
								}
								Log.v("UCS", ">>>>>>>>>>to get user state: "+clients.size());
								UCSMessage.queryUserState(ClientType.CLIENT, clients);
								// The one-second delay gives the status query time to be answered
								// before the handler reads the map. Message 0 is the only case the
								// handler acts on.
								mHandler.sendEmptyMessageDelayed(0, 1000);
								
							} else {
								ShowMessage.toastShortMsg(mContext, mContext.getString(R.string.obtain_fail));
								dismissDialog();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(SolleyException exception) {
							Log.v("UCS", ">>>>>>>>>>respones error");
							ShowMessage.toastShortMsg(mContext, mContext.getString(R.string.obtain_fail));
							dismissDialog();
						}
					}).execute(mQueue);
			//显示数据加载框
			showDialog();

		}
	}
	/**
	 * 读取用户在线状态，通过ucs服务判断是否在线
	 */
	private void readUserStatus() {
		switch (actionType) {
		case UNLOCK:
			// With several devices the user chooses one from a list. With exactly one, it is
			// unlocked at once, but only if its status says online.
			if(mTEquipments.size()>1){
				//有多个DS
				showListDialog();
			}else{
				// 一个DS 直接开锁
				TEquipment equipment = mTEquipments.get(0);
				UcsStatus ucsStatus = mUserStatus.get(equipment.getEQ_TalkName());
				if(ucsStatus != null && ucsStatus.isOnline()){
					unlock(equipment.getEQ_TalkName());
				}else{
					ShowMessage.toastShortMsg(mContext, mContext.getString(R.string.call_outline));
				}
			}
			break;
		case SURVEILLANCE:
			showListDialog();
			break;
		default:
			break;
		}
		
		// Runs right after the action is chosen, so the map is already stored before the user taps
		// anything in the list dialog.
		Map<String, String> maps = new HashMap<String, String>();
		for(TEquipment t : mTEquipments){
			maps.put(t.getEQ_TalkName(), t.getEQ_Name());
		}
		TCSessionManager.get().setEquipmentMaps(maps);
	}
	
	/**
	 * 显示设备列表对话框
	 */
	private void showListDialog(){
		final TCDialog dialog = new TCDialog(mContext);
		View view = mLayoutInflater.inflate(R.layout.fragment_list_body, null);
		ListView listView =(ListView) view.findViewById(R.id.frag_body_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position indexes mTEquipments directly because the adapter is built
				// from that same list.
				TEquipment equipment = mTEquipments.get(position);

				switch (actionType) {
				case UNLOCK:
					unlock(equipment.getEQ_TalkName());
					break;
				case SURVEILLANCE:
					surveillance(equipment);
					break;
				default:
					break;
				}
				
				
				dialog.dismiss();
			}
		});
		TEquipmentAdapter equipmentAdapter = new TEquipmentAdapter(mLayoutInflater, mTEquipments,mUserStatus);
		listView.setAdapter(equipmentAdapter);
		
		dialog.setContentView(view);
		dialog.show();
	}
	
	
	
	/**
	 * 显示数据加载进度框
	 */
	private void showDialog(){
		// Created once on first use and reused; the isShowing check avoids showing it twice.
		if(mIndicator == null){
			mIndicator = new Indicator(mContext);
		}
		
		if(!mIndicator.isShowing())
			mIndicator.show();	
	}	
	
	/**
	 * 关闭对话框
	 */
	private void dismissDialog(){
		if(mIndicator != null && mIndicator.isShowing())
			mIndicator.dismiss();
	}
	
	
	/**
	 * 开门
	 * @param account
	 */
	private void unlock(String account){
		
		// Queries the target's state again before sending; the result is not awaited.
		UCSMessage.queryUserState(ClientType.CLIENT, account);
		
		DLog.d(getClass().getSimpleName(), "-# unlock account :"+account);
		// The message body is COCConfig.TCUNLOCK followed by the current time in milliseconds.
		UCSMessage.sendUcsMessage(account, COCConfig.TCUNLOCK+System.currentTimeMillis(), null, 1);
	}
	
	private void surveillance(TEquipment equipment){
		Intent intent = new Intent(UcsDefineAction.ACTION_UCSCALL_ONINCOMINGCALL_VIDEO);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that may not
		// be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Bundle b = new Bundle();
		b.putInt(VideoActivity.EXTRA_ACCORDCALL, VideoActivity.CALL_TO);
		b.putString(UcsAssistService.EXTRA_CALLCLIENT,equipment.getEQ_TalkName());
		b.putString(UcsAssistService.EXTRA_CALLDATA, equipment.getEQ_Name());
		intent.putExtras(b);
		mContext.startActivity(intent);
	}
}
