/* Stand-in for Google Play services' PlaceBuffer (see README, stubs/). */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

public interface PlaceBuffer {
	Status getStatus();

	Place get(int index);

	void release();
}
