package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

/**
 * One HTTP POST per call. After a call, URL, errorMsg and mErrorCode describe it (mErrorCode is
 * the HTTP status, or -1 when no answer came).
 */
public class Brasaria_Go_Http
{

	private static final String Log_Tag = "Brasaria_Go_Http ==>";

	public String URL = "";
	public String errorMsg = "";
	public int mErrorCode = 0;

	public Brasaria_Go_Http(Context context)
	{
	}

	/**
	 * Posts params as the body with the given headers and returns the answer body, or null when
	 * the request fails or the status is not 200. Callers only ever pass (false, true, ..., 0) for
	 * the two flags and the trailing int; their meaning is not known, so they are not read.
	 */
	public String Get_HttpString(String url, String params, boolean flag1, boolean flag2,
			Map<String, String> headers, int flag3)
	{
		URL = url;
		errorMsg = "";
		mErrorCode = -1;
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new java.net.URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			if (headers != null)
			{
				for (Map.Entry<String, String> header : headers.entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			OutputStream out = connection.getOutputStream();
			out.write(params.getBytes(StandardCharsets.UTF_8));
			out.close();

			mErrorCode = connection.getResponseCode();
			if (mErrorCode != HttpURLConnection.HTTP_OK)
			{
				errorMsg = "http status " + mErrorCode;
				Logs.i("info", Log_Tag + url + " " + errorMsg);
				return null;
			}
			return ReadText(connection.getInputStream());
		} catch (Exception e)
		{
			errorMsg = e.toString();
			Logs.i("info", Log_Tag + url + " " + errorMsg);
			return null;
		} finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/**
	 * The whole stream as UTF-8 text; the stream is closed after it is read.
	 */
	public static String ReadText(InputStream in) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
		{
			body.write(buffer, 0, n);
		}
		in.close();
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}
}
