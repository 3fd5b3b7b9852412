/*
 * Reads a notice id from EXTRA_AUTOID, requests that notice with the session's sign and id, and
 * renders its CA_Content as HTML in a WebView. With no session, nothing loads.
 */
package com.brirolor.cocmuh.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.analysis.NoticeDetailsRequestAnalysis;
import com.brirolor.cocmuh.model.Notice;
import com.brirolor.cocmuh.server.Session;
import com.brirolor.cocmuh.server.TCSessionManager;

/**
 * One notice's HTML content.
 */
public class NoticeDetailsActivity extends BaseActivity {

	/** The notice's CA_AutoID. */
	public static final String EXTRA_AUTOID = "extra_autoid";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		initHeader(R.string.msg_details);
		mWebView = (WebView) findViewById(R.id.a_details_web);

		Session session = TCSessionManager.get().getSession();
		if (session != null) {
			// A missing extra passes null as the id to the request.
			loadContent(session, getIntent().getStringExtra(EXTRA_AUTOID));
		}
	}

	private void loadContent(Session session, String autoId) {
		addRequest(new NoticeDetailsRequestAnalysis(session.getCur_Sign(), session.getH_AutoID(),
				autoId, new Response.Listener<Notice>() {

					@Override
					public void onResponse(Notice notice) {
						dismissDialog();
						// The content is rendered as a UTF-8 HTML string; with null base and
						// history URLs, relative links have no base page to resolve against.
						mWebView.loadDataWithBaseURL(null, notice.getCA_Content(), "text/html",
								"utf-8", null);
					}
				}, this));
		showDialog();
	}
}
