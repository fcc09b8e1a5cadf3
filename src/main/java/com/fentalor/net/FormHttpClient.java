/*
 * Collects form parameters and posts them as a UTF-8 URL-encoded body. The response body is passed
 * through HashUtils.convert and then parsed as JSON. Connect, socket and connection-manager waits
 * are each capped at 8000 ms. sendPost returns null when the body is missing, the parse fails or
 * the transport throws.
 */
package com.fentalor.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.fentalor.util.HashUtils;

public class FormHttpClient
{
	private HttpClient httpClient = new DefaultHttpClient();
	private HttpGet getRequest = null;
	private HttpPost postRequest = null;
	private HttpResponse response = null;
	private HttpEntity responseEntity = null;
	private List<NameValuePair> params = null;
	private Context context = null;

	public FormHttpClient(Context context)
	{
		this.context = context;
		// Parameters accumulate in the order added and are never cleared, so every pair added goes
		// out with the request.
		this.params = new ArrayList<NameValuePair>();
		// With expect-continue off, the body is sent at once instead of after waiting for a 100
		// Continue reply.
		httpClient.getParams().setParameter("http.protocol.expect-continue",
				false);
		httpClient.getParams().setParameter("http.connection.timeout", 8000);
		httpClient.getParams().setParameter("http.socket.timeout", 8000);
		httpClient.getParams().setParameter("http.connection-manager.timeout",
				8000);
		httpClient.getParams().setParameter("http.protocol.head-body-timeout",
				8000);
	}

	public JSONObject sendPost(String url)
	{
		try
		{
			postRequest = new HttpPost(url);
			// Each pair is encoded as key=value, and the pairs are joined with ampersands.
			HttpEntity r_entity = new UrlEncodedFormEntity(params, "UTF-8");
			postRequest.setEntity(r_entity);
			response = httpClient.execute(postRequest);
			responseEntity = response.getEntity();
			if (responseEntity != null)
			{
				// Reads the whole response body into memory as one String.
				String content = EntityUtils.toString(responseEntity);
				try
				{
					JSONObject jsonObject = new JSONObject(
							HashUtils.convert(content));
					return jsonObject;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			// Setting httpClient to null makes the finally block skip a second shutdown.
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
			getRequest = null;
			postRequest = null;
			response = null;
			responseEntity = null;
			e.printStackTrace();
		}
		finally
		{
			// One request a client: its connections are closed when the request ends.
			if (httpClient != null)
			{
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	public void addParam(String key, String val)
	{
		// Duplicate keys are kept as separate pairs rather than replaced.
		params.add(new BasicNameValuePair(key, val));
	}
}
