/*
 * A screen that shows the help string resource in a padded text view, wrapped in a scroll view so
 * that long text can scroll.
 */
package com.cyletro.starstruck;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the help text; the Help menu item of the main screen starts it.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView helpView = new TextView(this);
		helpView.setPadding(16, 16, 16, 16);
		helpView.setText(R.string.help_message);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(helpView);
		setContentView(scrollView);
	}
}
