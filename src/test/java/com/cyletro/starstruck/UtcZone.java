/*
 * The test classes use this as a @Rule when their expected dates and times assume UTC.
 */
package com.cyletro.starstruck;

import java.util.TimeZone;

import org.junit.rules.ExternalResource;

/** Sets the default time zone to UTC for each test and restores it after. */
public class UtcZone extends ExternalResource {
	private TimeZone zone;

	@Override
	protected void before() {
		// setDefault changes the zone for the whole JVM, so the old zone is kept for after().
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@Override
	protected void after() {
		TimeZone.setDefault(zone);
	}
}
