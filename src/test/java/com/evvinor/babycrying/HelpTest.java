/*
 * Walks the help menu: each entry must start its screen, the about screen shows its version text,
 * and the feedback screen's send button must start an intent that wraps a mailto SENDTO message
 * carrying the text typed in.
 */
package com.evvinor.babycrying;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class HelpTest extends AppTestBase {

	@Test
	public void helpEntriesOpenTheirScreens() throws Exception {
		HelpMainActivity help = open(HelpMainActivity.class);
		click(help, R.id.tv_how_to_use);
		assertTrue(open(nextStarted()) instanceof HelpHowtouseActivity);

		click(help, R.id.tv_about_us);
		HelpAboutUsActivity about = open(nextStarted());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		click(help, R.id.tv_feedback);
		HelpFeedbackActivity feedback = open(nextStarted());
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("Works well");
		click(feedback, R.id.tv_send);
		// The started intent carries the mail intent inside EXTRA_INTENT, as a chooser does, so
		// the mail is unwrapped first.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The address comes from the app's own feedback_address string, so the test holds however
		// that string is set.
		assertEquals(Uri.parse(app.getString(R.string.feedback_address)), mail.getData());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
