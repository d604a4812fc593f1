/*
 * Stand-in for android.net.http.AndroidHttpClient: devices provide it in their legacy Apache HTTP
 * library, Robolectric's android-all 15 does not. It hands on to httpclient 4.5.14; the app only
 * reads its params and closes it.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	private final DefaultHttpClient client = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
	}

	/**
	 * Only the user agent is set; the platform's newInstance also sets timeouts and other
	 * defaults.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
