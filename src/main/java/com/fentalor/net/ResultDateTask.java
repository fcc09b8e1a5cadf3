/*
 * Asks the server for a result date on a pool thread and hands the answer to the StatusListener on
 * the main thread. The request carries the section name and the IMEI passed through
 * HashUtils.convert, encoded into one data field. The listener gets the trimmed result_date when
 * result_code is 210 and both fields are present, and "error" in every other case.
 */
package com.fentalor.net;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import com.fentalor.util.HashUtils;
import com.fentalor.download.StatusListener;
import com.fentalor.lib.AppGlobals;

public class ResultDateTask
{
	private Context context = null;
	private StatusListener callback = null;

	public ResultDateTask(Context context, StatusListener callback)
	{
		this.context = context;
		this.callback = callback;
	}

	public void start()
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				// Remains "error" for a null response, a missing field, any other code, or an
				// exception.
				String returnVal = "error";

				try
				{
					FormHttpClient request = new FormHttpClient(context);
					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("section", "senior 1100 j330");
					jsonRequest.put("imei", HashUtils.convert(AppGlobals.imei));
					request.addParam("data",
							HashUtils.encode(jsonRequest.toString()));
					String postUrl = "http://app.music-service.example/senior_music/arm/receive.php";
					JSONObject jsonResult = request.sendPost(postUrl);
					if (jsonResult != null)
					{
						if (!jsonResult.isNull("result_code")
								&& !jsonResult.isNull("result_date"))
						{
							switch (Integer.parseInt(jsonResult
									.getString("result_code").toString()))
							{
							case 210:
								returnVal = jsonResult.getString("result_date")
										.toString().trim();
								break;
							default:
								break;
							}
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return returnVal;
			}

			@Override
			protected void onPostExecute(String result)
			{
				onResult(result);
			}

			protected void onResult(String result)
			{
				// Runs on the main thread, and callback must be non-null.
				callback.onStatus(result);
			}
		};

		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// waiting in the serial queue.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
