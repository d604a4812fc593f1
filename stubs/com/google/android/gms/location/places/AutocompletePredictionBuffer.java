/* Stand-in for Google Play services' AutocompletePredictionBuffer (see README, stubs/). */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class AutocompletePredictionBuffer {
	private final Status status;
	private final List<AutocompletePrediction> predictions;

	public AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
		this.status = status;
		this.predictions = predictions;
	}

	public Status getStatus() {
		return status;
	}

	public int getCount() {
		return predictions.size();
	}

	public AutocompletePrediction get(int index) {
		return predictions.get(index);
	}

	/**
	 * Does nothing in this stub; Play services frees the buffer's data here.
	 */
	public void release() {
	}
}
