/*
 * A screen that only shows a fixed message saying no payment service is connected and no payment
 * was taken; it calls no payment service and keeps no state.
 */
package com.cyletro.starstruck;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the PayPal donation (billing) service, which is not reachable here: it takes no
 * payment, records none, and says so on screen.
 */
public class PaypalDonateActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView messageView = new TextView(this);
		messageView.setPadding(16, 16, 16, 16);
		messageView.setText("Donations are not available in this build: no payment service is connected and no payment was taken.");
		setContentView(messageView);
	}
}
