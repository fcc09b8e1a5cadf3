/*
 * Starts a background thread that posts a registration record. The record holds the section name,
 * the IMEI and phone number passed through HashUtils.convert, and a store flag, all encoded into
 * one "data" form field. A result code of 210 or 220 stores SERVER_REGISTED as true. Nothing
 * starts when NetworkState reports no connection.
 */
package com.fentalor.net;

import android.content.Context;

import org.json.JSONObject;

import com.fentalor.util.HashUtils;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;

public class RegisterTask
{
	private Context context = null;
	private Thread thread = null;

	public RegisterTask(Context context)
	{
		this.context = context;
	}

	public void start()
	{
		if (NetworkState.getState(context) != NetworkState.NOT_CONNECTED)
		{
			// Nothing is reported back to the caller; the stored preference is the only outcome.
			thread = new Thread(null, registerRunnable, "background");
			thread.start();
		}
	}

	private Runnable registerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				FormHttpClient request = new FormHttpClient(context);
				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("section", "senior 1100 j330");
				jsonRequest.put("imei", HashUtils.convert(AppGlobals.imei));
				// An empty phone number is sent as an empty string and does not go through
				// HashUtils.convert.
				if (AppGlobals.phoneNumber.isEmpty())
				{
					jsonRequest.put("tel", "");
				}
				else
				{
					jsonRequest.put("tel",
							HashUtils.convert(AppGlobals.phoneNumber));
				}

				// the install location is fixed, so this always selects "store"
				switch (96)
				{
				case 96:
					jsonRequest.put("store", "store");
					break;
				default:
					jsonRequest.put("store", "sdcard");
					break;
				}
				request.addParam("data", HashUtils.encode(jsonRequest.toString()));
				String postUrl = "https://app.music-service.example/senior_music/arm/register.php";
				JSONObject jsonResult = request.sendPost(postUrl);
				if (jsonResult != null)
				{
					if (!jsonResult.isNull("result_code"))
					{
						// A result_code that is not numeric throws NumberFormatException, which
						// the catch below only prints.
						switch (Integer.parseInt(jsonResult
								.getString("result_code").toString()))
						{
						case 210:
						case 220:
							// This commit runs on the background thread, so its disk write does
							// not block the main thread.
							PrefsHelper.putBoolean(context,
									"SERVER_REGISTED", true);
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
		}
	};
}
