/*
 * Shows the help page whose address comes from AppConfig2.getSignal().helpUrl in a WebView, with
 * an up caret in the action bar.
 */
package com.jalnotec.ishare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import unnamed.AppConfig2;
import unnamed.CommonUtils;

public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setHomeCaretType();

		String currentUrl = CommonUtils.buildUrlNoCache(AppConfig2.getSignal().helpUrl);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl(currentUrl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the up caret, simply closes the screen.
		finish();
		return true;

	}

	@SuppressLint("NewApi")
	void setHomeCaretType() {
		try {
			// A missing action bar makes getActionBar null; the catch ignores it.
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Throwable e) {
		}
	}
}
