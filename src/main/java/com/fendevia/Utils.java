package com.fendevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shared helpers of every screen: the web service address and calls, the network checks, the language
 * preference and the message broadcast.
 */
public class Utils {

	/** Base address of the web service, ending in "/"; set with the system property fendevia.service.url. */
	public static String SERVICE_URL = System.getProperty("fendevia.service.url", "http://127.0.0.1:8080/");

	/** Action of the broadcast that displayMessage sends; the message is in the extra MainActivity.EXTRA_MESSAGE. */
	public static final String DISPLAY_MESSAGE_ACTION = "com.fendevia.DISPLAY_MESSAGE";

	/** The one progress dialog that a screen shows while it waits for the web service. */
	public static ProgressDialog progressDialog;

	/**
	 * Calls the web service and parses its answer. An empty params is a GET of url; otherwise params
	 * ("srv=...&...") is POSTed to url as a form body. Returns null when the call or the parsing fails.
	 */
	public static JSONObject getJSONfromURL(String url, String params, Context ctx) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			if (params != null && params.length() > 0) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection or parsing " + url + ": " + e);
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when an HTTP connection to url answers within timeout milliseconds. The call runs on its own
	 * thread, because the screens ask from the UI thread.
	 */
	public static boolean isServerReachable(final String url, final int timeout) {
		final boolean[] reachable = new boolean[1];
		Thread t = new Thread() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(timeout);
					con.setReadTimeout(timeout);
					reachable[0] = con.getResponseCode() > 0;
					con.disconnect();
				} catch (Exception e) {
					Log.e("log_tag", "Server not reachable: " + e);
				}
			}
		};
		t.start();
		try {
			t.join(timeout + 500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return reachable[0];
	}

	public static void showDialog(Context ctx, String title, String message) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Toasts message from a fragment's loader thread through its UI thread (a thread without a looper
	 * cannot toast); nothing once the user has left the screen while the load ran.
	 */
	public static void toast(Fragment fragment, final int message, final int duration) {
		final Activity activity = fragment.getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, activity.getString(message), duration).show();
			}
		});
	}

	/** The language preference as text: "0" Arabic, "1" (the default) English. */
	public static String CurrentLanguage(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("language", "1");
	}

	/** The language preference as the code the web service takes: 0 Arabic, 1 English. */
	public static int CurrentLanguageCode(Context ctx) {
		try {
			return Integer.parseInt(CurrentLanguage(ctx).trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** A signed-in user has the positive id that the server gave; "0" and "-1" stand for nobody. */
	public static boolean IsActiveUser(String userid) {
		try {
			return Integer.parseInt(userid.trim()) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean IsGingerBreadOrOlder() {
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/** The date as the number yyyyMMddHHmmss, as the INTEGER date columns keep it. */
	public static long formatDateAsLong(Calendar cal) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setTimeZone(cal.getTimeZone());
		return Long.parseLong(format.format(cal.getTime()));
	}

	/** Broadcasts a message from the push service to the screen that shows it. */
	public static void displayMessage(Context ctx, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra("message", message); // MainActivity.EXTRA_MESSAGE
		ctx.sendBroadcast(intent);
	}
}
