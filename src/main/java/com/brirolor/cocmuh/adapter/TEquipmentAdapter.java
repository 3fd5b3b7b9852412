/*
 * Lists TEquipment entries by name and colours each one by the online status of its talk name in
 * the status map. The list and the map are kept by reference, so the caller's changes show the
 * next time rows are drawn; a ViewHolder in each recycled row's tag caches its name TextView.
 */
package com.brirolor.cocmuh.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.model.TEquipment;
import com.yzx.tcp.packet.UcsStatus;

import java.util.HashMap;
import java.util.List;

public class TEquipmentAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private List<TEquipment> mList;
	private HashMap<String, UcsStatus> mUserStatus;

	public TEquipmentAdapter(LayoutInflater layoutInflater, List<TEquipment> lists, HashMap<String, UcsStatus> userStateMap) {
		mLayoutInflater = layoutInflater;
		mList = lists;
		mUserStatus = userStateMap;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A row is inflated only when no recycled view is passed in; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_guardd_layout,
					null);

			holder = new ViewHolder();

			holder.mTextName = (TextView) convertView
					.findViewById(R.id.item_guarddd_name);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		TEquipment object = mList.get(position);
		holder.mTextName.setText(object.getEQ_Name());
		// A missing status counts as offline; online rows turn blue and non-clickable, and offline
		// rows turn grey and clickable.
		UcsStatus ucsStatus = mUserStatus.get(object.getEQ_TalkName());
		if (null != ucsStatus && ucsStatus.isOnline()) {
			holder.mTextName.setTextColor(Color.parseColor("#2C93FD"));
			convertView.setClickable(false);
		} else {
			holder.mTextName.setTextColor(Color.parseColor("#A6A6A6"));
			convertView.setClickable(true);
		}

		return convertView;
	}
	
	class ViewHolder {
		private TextView mTextName;
	}
}
