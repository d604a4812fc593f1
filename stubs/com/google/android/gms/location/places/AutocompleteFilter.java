/* Stand-in for Google Play services' AutocompleteFilter: the app passes none. */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
