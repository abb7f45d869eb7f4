package com.cyvirix.targetshooter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the high-score server, whose address is the string resource high_scores_url.
 */
public class HighScores {

	/**
	 * Sends a GET for the address plus the query and returns the answer's lines joined by \n, or
	 * null when the request fails.
	 */
	public static String getServerResponse(Context context, String query) {
		try {
			URL url = new URL(context.getString(R.string.high_scores_url) + query);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder response = new StringBuilder();
				String separator = "";
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(separator).append(line);
					separator = "\n";
				}
				reader.close();
				return response.toString();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sends the same request on a new thread, since its callers run on the UI thread.
	 */
	public static void postServerQueryString(final Context context, final String query) {
		new Thread() {
			@Override
			public void run() {
				getServerResponse(context, query);
			}
		}.start();
	}
}
