package brasaria.android.view;

import android.content.Intent;
import android.net.Uri;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * Opens web pages for the SDK. The page is handed to the system's viewer with an ACTION_VIEW
 * intent from the entry activity.
 */
public class Brasaria_WebView_Entry
{

	private static final String Log_Tag = "Brasaria_WebView_Entry  ==>";

	private static Brasaria_WebView_Entry mInstance;

	public static Brasaria_WebView_Entry getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new Brasaria_WebView_Entry();
		}
		return mInstance;
	}

	/**
	 * hideBtns asks for a page without the SDK's own buttons; the system viewer shows none either
	 * way.
	 */
	public void OpenSpecificWebView(final String url, boolean hideBtns)
	{
		Logs.i("info", Log_Tag + "OpenSpecificWebView url = " + url
				+ " hideBtns = " + hideBtns);
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Brasaria_Entry_Model.mActivity.startActivity(new Intent(
						Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
