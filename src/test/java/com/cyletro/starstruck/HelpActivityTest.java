/*
 * Opens Help and About from the main screen's menu and compares what they show with the string
 * resources.
 */
package com.cyletro.starstruck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Help and About, both from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	@Test
	public void helpShowsTheHelpText() {
		HelpActivity help = MainMenu.open(MainMenu.start().get(), 2 /* HELP_ID */, HelpActivity.class);
		ViewGroup content = help.findViewById(android.R.id.content);
		// The help text is the first child of the first view under the content root, so a change
		// in layout nesting breaks this lookup.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(help.getString(R.string.help_message), text.getText().toString());
	}

	@Test
	public void aboutNamesTheVersion() {
		MainActivity main = MainMenu.start().get();
		shadowOf(main).clickMenuItem(1 /* ABOUT_ID */);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The About title is the title resource with the version appended.
		assertEquals(main.getString(R.string.about_title) + " v.16.8", shadowOf(about).getTitle().toString());
		assertEquals(main.getString(R.string.about_message), shadowOf(about).getMessage().toString());
	}
}
