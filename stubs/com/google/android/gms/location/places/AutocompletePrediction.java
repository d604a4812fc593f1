/* Stand-in for Google Play services' AutocompletePrediction: one suggested place's text. */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
	private final String fullText;

	public AutocompletePrediction(String fullText) {
		this.fullText = fullText;
	}

	public CharSequence getFullText(CharacterStyle matchStyle) {
		// The match style is ignored here; Play services spans the matched text with it.
		return fullText;
	}

	@Override
	public String toString() {
		return fullText;
	}
}
