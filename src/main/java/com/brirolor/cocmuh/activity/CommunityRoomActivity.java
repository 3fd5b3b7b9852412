/*
 * Walks down the community's building tree, one level per tap. The tapped entry's children are
 * requested; when that request ends in ERROR_NULL, the entry's rooms are loaded instead. Setting
 * mRooms then switches onItemClick to choosing a room. mPath gains an entry's name only after its
 * next list has arrived, so a failed load leaves the address unchanged.
 */
package com.brirolor.cocmuh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.analysis.RoomInCRequestAnalysis;
import com.brirolor.cocmuh.analysis.RoomRequestAnalysis;
import com.brirolor.cocmuh.model.RoomInCommunity;
import com.brirolor.cocmuh.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Room picker for registration: the community's buildings, then each next level (units) until a
 * level is empty, then the rooms of the last entry tapped. Returns the room name in
 * {@link RegisterActivity#EXTRA_DATA} and the chosen names joined by spaces (the address, e.g.
 * "Building 1 Unit 2 301") in {@link RegisterActivity#EXTRA_DATA2}.
 */
public class CommunityRoomActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	/** Names of the entries chosen so far. */
	private final List<String> mPath = new ArrayList<String>();
	private List<RoomInCommunity> mLevel;
	/** The rooms; null while a building level is shown. */
	private List<RoomInfo> mRooms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_body);
		initHeader(R.string.choise_room);
		mListView = (ListView) findViewById(R.id.a_listbody_list);
		mListView.setOnItemClickListener(this);

		String communityId = getIntent().getStringExtra(RegisterActivity.EXTRA_DATA);
		// The first level is keyed by the community id with true; lower levels use an entry's
		// RBC_AutoID with false.
		addRequest(new RoomInCRequestAnalysis(communityId, true,
				new Response.Listener<List<RoomInCommunity>>() {

					@Override
					public void onResponse(List<RoomInCommunity> list) {
						dismissDialog();
						showLevel(list);
					}
				}, this));
		showDialog();
	}

	/**
	 * Loads the level below the entry; an empty level means the entry holds the rooms.
	 */
	private void loadNext(final RoomInCommunity entry) {
		addRequest(new RoomInCRequestAnalysis(entry.getRBC_AutoID(), false,
				new Response.Listener<List<RoomInCommunity>>() {

					@Override
					public void onResponse(List<RoomInCommunity> list) {
						dismissDialog();
						mPath.add(entry.getRBC_Name());
						showLevel(list);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(SolleyException exception) {
						// Any ERROR_NULL leads to the rooms, including the one dispatch makes for
						// a non-2xx status or a null result. The loading dialog is left up for
						// loadRooms.
						if (exception.getErrorCode() == SolleyException.ErrorEnum.ERROR_NULL.getCode()) {
							loadRooms(entry);
						} else {
							// Other errors go to the activity's own handler, as for the other
							// requests.
							CommunityRoomActivity.this.onErrorResponse(exception);
						}
					}
				}));
		showDialog();
	}

	/**
	 * Follows loadNext, whose loading dialog stays up until the rooms arrive.
	 */
	private void loadRooms(final RoomInCommunity entry) {
		addRequest(new RoomRequestAnalysis(entry.getRBC_AutoID(),
				new Response.Listener<List<RoomInfo>>() {

					@Override
					public void onResponse(List<RoomInfo> list) {
						dismissDialog();
						// The entry's name is added here rather than on the error path, so the
						// address includes the level whose rooms are listed.
						mPath.add(entry.getRBC_Name());
						mRooms = list;
						List<String> names = new ArrayList<String>();
						for (RoomInfo room : list) {
							names.add(room.getR_Name());
						}
						showNames(names);
					}
				}, this));
	}

	private void showLevel(List<RoomInCommunity> list) {
		// Kept so that a tapped position maps back to its entry; the names follow the list's
		// order.
		mLevel = list;
		List<String> names = new ArrayList<String>();
		for (RoomInCommunity entry : list) {
			names.add(entry.getRBC_Name());
		}
		showNames(names);
	}

	private void showNames(List<String> names) {
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_communityaddr_layout,
				R.id.item_text, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mRooms == null) {
			loadNext(mLevel.get(position));
		} else {
			String roomName = mRooms.get(position).getR_Name();
			// A copy, so mPath itself is not changed. Example: mPath [Building 1, Unit 2] and room
			// 301 give EXTRA_DATA "301" and EXTRA_DATA2 "Building 1 Unit 2 301".
			List<String> address = new ArrayList<String>(mPath);
			address.add(roomName);
			Intent data = new Intent();
			data.putExtra(RegisterActivity.EXTRA_DATA, roomName);
			data.putExtra(RegisterActivity.EXTRA_DATA2, TextUtils.join(" ", address));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
