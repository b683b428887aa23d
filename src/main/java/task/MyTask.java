/*
 * Sends a GET to Config.NO_ALI_CALLBACK off the UI thread, with params[0] URL-encoded as
 * out_order_no; I/O failures are only printed.
 */
package task;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import config.Config;

public class MyTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					Config.NO_ALI_CALLBACK + "?out_order_no="
							+ URLEncoder.encode(params[0], "UTF-8")).openConnection();
			// Reading the response code makes the request actually go out and waits for the reply.
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
