/*
 * Stand-in for Google Play services' GoogleApiClient: there is no Play services app to connect to,
 * so it only carries the context it was built with.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public static final class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Ignores its arguments in this stub; Play services would connect the client and tie it to
		 * the activity's lifecycle.
		 */
		public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context);
		}
	}
}
