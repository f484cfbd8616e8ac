package astro.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataTest {

	@Test
	public void formattersRoundCarryAndWrap() {
		Data d = new Data(0, 0, new double[4], new double[4], new double[2], 0, 0, 0);
		assertEquals("000°00.0'", Data.formatHA(359.9999));
		assertEquals("S 13°00.0'", Data.formatDec(-12.99999));
		assertEquals("-08m 44s", Data.formatEoT(-8.7318));
		assertEquals("23:30", Data.formatTime(-0.5));
		assertEquals("00:59:24", Data.formatTimeHHMMSS(24.99));
		assertEquals("16.1'", Data.formatSDHP(964.8));
		d.setHorizontalDisplay(1);
		assertEquals("02h 04m 44s", Data.formatHA(31.184826));
		d.setHorizontalDisplay(0);
		d.setMinuteDisplay(0);
		assertEquals("N 25.3824°", Data.formatDec(25.382366));
		d.setMinuteDisplay(1);
	}
}
