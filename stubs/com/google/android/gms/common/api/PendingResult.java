/* Stand-in for Google Play services' PendingResult: here the work is done when it is made. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await(long time, TimeUnit unit) {
		// Returns at once, ignoring the timeout; Play services blocks up to it.
		return result;
	}
}
