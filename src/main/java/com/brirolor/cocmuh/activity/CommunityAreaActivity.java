/*
 * Two steps on one list view. First the areas load; then tapping an area loads every community and
 * keeps those of that area. Whether mCommunities is null tells onItemClick which step is showing.
 * Each list of names is built in the same order as its data, so a tapped position indexes the data
 * directly. Errors from both requests go to this activity's onErrorResponse.
 */
package com.brirolor.cocmuh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.analysis.AreaRequestAnalysis;
import com.brirolor.cocmuh.analysis.CommunityRequestAnalysis;
import com.brirolor.cocmuh.model.AreaInfo;
import com.brirolor.cocmuh.model.CommunityInfo;
import com.brirolor.cocmuh.util.ShowMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Community picker for registration: the areas, then the chosen area's communities. Returns the
 * community id in {@link RegisterActivity#EXTRA_DATA} and its name in
 * {@link RegisterActivity#EXTRA_DATA2}.
 */
public class CommunityAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private List<AreaInfo> mAreas;
	/** The chosen area's communities; null while the areas are shown. */
	private List<CommunityInfo> mCommunities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_body);
		initHeader(R.string.choise_area);
		mListView = (ListView) findViewById(R.id.a_listbody_list);
		mListView.setOnItemClickListener(this);
		loadAreas();
	}

	private void loadAreas() {
		addRequest(new AreaRequestAnalysis(new Response.Listener<List<AreaInfo>>() {

			@Override
			public void onResponse(List<AreaInfo> list) {
				dismissDialog();
				mAreas = list;
				List<String> names = new ArrayList<String>();
				for (AreaInfo area : list) {
					names.add(area.getAR_Name());
				}
				showNames(names);
			}
		}, this));
		// Showing the dialog after adding is fine: the response is posted to the main looper, so
		// it cannot run before this method returns.
		showDialog();
	}

	/**
	 * The server lists every community; the ones of the given area are shown.
	 */
	private void loadCommunities(final String areaId) {
		addRequest(new CommunityRequestAnalysis(new Response.Listener<List<CommunityInfo>>() {

			@Override
			public void onResponse(List<CommunityInfo> list) {
				dismissDialog();
				List<CommunityInfo> communities = new ArrayList<CommunityInfo>();
				List<String> names = new ArrayList<String>();
				for (CommunityInfo community : list) {
					// areaId.equals skips communities whose AR_AutoID is null. Example: tapping
					// the area with AR_AutoID "2" keeps only communities whose AR_AutoID is "2".
					if (areaId.equals(community.getAR_AutoID())) {
						communities.add(community);
						names.add(community.getCO_Name());
					}
				}
				// An area with no communities only shows a toast. mCommunities stays null, so the
				// areas remain on screen and another area can be tapped.
				if (communities.isEmpty()) {
					ShowMessage.toastShortMsg(CommunityAreaActivity.this,
							getString(R.string.error_null));
					return;
				}
				mCommunities = communities;
				showNames(names);
			}
		}, this));
		showDialog();
	}

	private void showNames(List<String> names) {
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_communityaddr_layout,
				R.id.item_text, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mCommunities == null) {
			// mAreas is set when the areas arrive, and the list has no rows before that, so no tap
			// can come earlier.
			loadCommunities(mAreas.get(position).getAR_AutoID());
		} else {
			CommunityInfo community = mCommunities.get(position);
			Intent data = new Intent();
			data.putExtra(RegisterActivity.EXTRA_DATA, community.getCO_AutoID());
			data.putExtra(RegisterActivity.EXTRA_DATA2, community.getCO_Name());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
