/* Stand-in for Google Play services' ResultCallback (see README, stubs/). */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
