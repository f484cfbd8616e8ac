/*
 * Checks the gyro-error screen's variation at the stored last fix and at a typed position.
 * StoreMostLikelyLocation runs before the screen opens, since the screen shows that position on
 * start. The manual radio button, text fields and hemisphere spinners then replace it when
 * Calculate is pressed.
 */
package com.cyletro.starstruck;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GyroErrorActivityTest {
	@Test
	public void variationAtTheCurrentAndAtATypedPosition() {
		MainActivity main = MainMenu.start().get();
		MainActivity.StoreMostLikelyLocation(45.4, -75.7); // the last fix: Ottawa
		GyroErrorActivity screen = MainMenu.open(main, 10 /* GYROERROR_ID */, GyroErrorActivity.class);
		TextView position = screen.findViewById(R.id.textViewLatitudeLongitude);
		TextView variation = screen.findViewById(R.id.textViewGyroError);
		// Decimal degrees are shown as degrees and minutes, with a sign for west: 45.4 becomes
		// 45°24.00' and -75.7 becomes -75°42.00'.
		assertEquals("45°24.00'/-75°42.00'", position.getText().toString().trim());
		// Variation at this fix is negative, about -12.5°, accepted within 2.5°.
		assertEquals(-12.5, Float.parseFloat(variation.getText().toString()), 2.5);

		// Seattle, 47°36' N 122°20' W
		((RadioButton) screen.findViewById(R.id.radioManualLocation)).setChecked(true);
		((EditText) screen.findViewById(R.id.editTextLatDegree)).setText("47");
		((EditText) screen.findViewById(R.id.editTextLatMinute)).setText("36");
		((Spinner) screen.findViewById(R.id.SpinnerNorthSouth)).setSelection(0);
		((EditText) screen.findViewById(R.id.editTextLongDegree)).setText("122");
		((EditText) screen.findViewById(R.id.editTextLongMinute)).setText("20");
		((Spinner) screen.findViewById(R.id.SpinnerEastWest)).setSelection(1);
		// Spinner position 0 is north and position 1 is west, so the typed longitude comes out
		// negative.
		screen.findViewById(R.id.gyro_errorCalculateButton).performClick();
		assertEquals("47°36.00'/-122°20.00'", position.getText().toString().trim());
		assertEquals(15.0, Float.parseFloat(variation.getText().toString()), 2.5);

		// An empty degree field is refused and the last result stays.
		((EditText) screen.findViewById(R.id.editTextLatDegree)).setText("");
		screen.findViewById(R.id.gyro_errorCalculateButton).performClick();
		// The position text is unchanged, so the empty field stopped the calculation before
		// anything was displayed.
		assertEquals("47°36.00'/-122°20.00'", position.getText().toString().trim());
	}
}
