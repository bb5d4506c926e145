// Replacement for the android-remote-stacktrace ExceptionHandler, which is not on Maven Central.
// register installs a default uncaught-exception handler that posts the stack trace, with the
// app's package and version, form-encoded to the given URL, then hands the exception on to the
// handler that was there before. Own code, written from how Helper.crashReporter calls it.
package com.nullwire.trace;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ExceptionHandler {
	private static boolean registered;

	private ExceptionHandler() {}

	/**
	 * Only the first call installs the handler, so registering again never chains it twice.
	 */
	public static synchronized void register(Context context, final String url) {
		if (registered) return;
		registered = true;

		final String packageName = context.getPackageName();
		String version = "unknown";
		try {
			version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
		}
		final String packageVersion = version;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				post(url, packageName, packageVersion, e);

				if (previous != null) previous.uncaughtException(thread, e);
				else e.printStackTrace();
			}
		});
	}

	/**
	 * Sends on the crashing thread. The main thread forbids network access by default, so that is
	 * lifted first. Any failure is swallowed, so the crash is still handed on.
	 */
	private static void post(String url, String packageName, String packageVersion, Throwable e) {
		HttpURLConnection connection = null;
		try {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			String form = "package_name=" + encode(packageName)
					+ "&package_version=" + encode(packageVersion)
					+ "&phone_model=" + encode(Build.MODEL)
					+ "&android_version=" + encode(Build.VERSION.RELEASE)
					+ "&stacktrace=" + encode(trace.toString());
			StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			connection.getResponseCode();
		} catch (Throwable t) {
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
