package com.lormebex.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lormebex.sdk.util.ResourceUtil;

/**
 * A request to the account server, run off the main thread; its callers override doInBackground and onPostExecute
 * and call this onPostExecute first, which tells the player when no answer came.
 */
public abstract class RequestTask extends AsyncTask {

	private final Activity activity;

	public RequestTask(Activity activity) {
		this.activity = activity;
	}

	public void start() {
		execute((Object[]) new Void[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result == null) {
			Toast.makeText(activity, ResourceUtil.getString(activity, "net_error"), Toast.LENGTH_SHORT).show();
		}
	}
}
