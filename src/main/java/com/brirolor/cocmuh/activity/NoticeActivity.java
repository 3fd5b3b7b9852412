/*
 * Requests page 1 of notices, PAGE_SIZE long, using the session's sign and id, and shows them
 * through NoticeAdapter. A tap opens NoticeDetailsActivity with that notice's CA_AutoID. Without a
 * session nothing is requested and the list stays empty.
 */
package com.brirolor.cocmuh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.analysis.NoticeRequestAnalysis;
import com.brirolor.cocmuh.model.Notice;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCSessionManager;

import java.util.List;

/**
 * The community's notices (first page), each opening its details.
 */
public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Page size sent with page 1, the only page requested here.
	 */
	private static final int PAGE_SIZE = 20;

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_body);
		initHeader(R.string.main_tab3);
		mListView = (ListView) findViewById(R.id.a_listbody_list);
		mListView.setOnItemClickListener(this);

		Session session = TCSessionManager.get().getSession();
		if (session != null) {
			loadNotices(session);
		}
	}

	private void loadNotices(Session session) {
		addRequest(new NoticeRequestAnalysis(session.getCur_Sign(), session.getH_AutoID(), 1,
				PAGE_SIZE, new Response.Listener<List<Notice>>() {

					@Override
					public void onResponse(List<Notice> list) {
						dismissDialog();
						// A new adapter per response; onItemClick reads taps back from it.
						mListView.setAdapter(new NoticeAdapter(list));
					}
				}, this));
		showDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item at the position is the Notice itself, so no separate list is kept.
		Notice notice = (Notice) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, NoticeDetailsActivity.class);
		intent.putExtra(NoticeDetailsActivity.EXTRA_AUTOID, notice.getCA_AutoID());
		startActivity(intent);
	}

	/**
	 * Rows of title and time.
	 */
	private class NoticeAdapter extends ArrayAdapter<Notice> {

		NoticeAdapter(List<Notice> list) {
			// item_msg_title is given as the text view, so super.getView inflates or reuses the
			// row and writes the Notice's toString there; getView then overwrites that text with
			// the title.
			super(NoticeActivity.this, R.layout.item_message_layout, R.id.item_msg_title, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			Notice notice = getItem(position);
			((TextView) view.findViewById(R.id.item_msg_title)).setText(notice.getCA_Title());
			((TextView) view.findViewById(R.id.item_msg_time)).setText(notice.getCA_AddTime());
			return view;
		}
	}
}
