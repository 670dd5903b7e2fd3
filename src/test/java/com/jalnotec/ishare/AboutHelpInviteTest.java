/*
 * Opens About, Help and Invite through the home screen's options menu and checks the screens and
 * intents they start. Robolectric records started activities instead of launching them. Each check
 * therefore takes the next recorded intent, and for screens it builds the activity from that
 * intent by hand.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnotec.ishare.main.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Job 13: About (version, support e-mail, Send feedback), Help and Invite from the home screen's menu. */
public class AboutHelpInviteTest extends AppTest {
	private Activity open(int item, Class<? extends Activity> screen) {
		main.onOptionsItemSelected(new RoboMenuItem(item));
		// getNextStartedActivity removes the intent from the recorded queue, so each call sees the
		// next one in start order.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// setup runs create, start and resume, so the views exist before they are read.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** the chooser MainActivity started last, and the intent it offers */
	private Intent chosen() {
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// Feedback and invite go through a chooser, so the real intent sits in its EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void aboutFeedbackHelpAndInvite() throws Exception {
		Activity about = open(R.id.menu_item_about, AboutActivity.class);
		assertEquals("1.0.1", ((TextView) about.findViewById(R.id.text_view_version)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.text_view_help_info)).getText().toString().endsWith("support@apps.example"));
		// chosen reads only MainActivity's recorded starts, so this test expects the feedback
		// chooser to be started through MainActivity rather than the About screen.
		about.findViewById(R.id.linear_layout_send_feedback).performClick();
		Intent mail = chosen();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "support@apps.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		Activity help = open(R.id.menu_item_help, HelpActivity.class);
		// The WebView shadow records the URL it was asked to load without fetching anything.
		String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
		// startsWith lets the loaded URL carry extra text after the page path.
		assertTrue(url, url.startsWith("http://apps.example/android_apps/ishare/help.html"));

		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_invite));
		Intent invite = chosen();
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertEquals("Try iShare", invite.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I share photos, music and videos with iShare over Wi-Fi.\nGet it here: market://details?id=com.jalnotec.ishare",
				invite.getStringExtra(Intent.EXTRA_TEXT));
	}
}
