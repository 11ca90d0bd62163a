package brasaria.android.opservice;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.logs.Logs;

/**
 * Customer service: its question page, and whether it has new replies for the user.
 */
public class Brasaria_OpService_Entry
{

	private static final String Log_Tag = "Brasaria_OpService_Entry ==>";

	private static final Brasaria_OpService_Entry mInstance = new Brasaria_OpService_Entry();

	public static Brasaria_OpService_Entry getInstance()
	{
		return mInstance;
	}

	/**
	 * Opens the question page (/opservice/question on the service server) for the current user.
	 */
	public void EnterServiceQuestion()
	{
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		String url = Uri.parse(model.netInitData.getLog_url() + "/opservice/question").buildUpon()
				.appendQueryParameter("serviceId", model.localInitData.serviceId)
				.appendQueryParameter("userId", model.userInfo.getUserID())
				.build().toString();
		Logs.i("info", Log_Tag + "EnterServiceQuestion " + url);
		Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(url, false);
	}

	/**
	 * Asks POST /opservice/newReply for the user's unread replies and hands their count
	 * ("newReply" in the answer, 0 when absent) to the callback on the UI thread, or -1 when no
	 * answer came.
	 */
	public void GetNewReplyInfo(final BrasariaOpServiceCallBack callBack)
	{
		final JSONObject json = Brasaria_Statics.BaseLogJson();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String answer = Brasaria_Statics.PostJson("/opservice/newReply", json);
				int count = -1;
				if (answer != null)
				{
					try
					{
						count = new JSONObject(answer).optInt("newReply", 0);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				final int result = count;
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						callBack.Brasaria_OpServiceResult(result);
					}
				});
			}
		}).start();
	}

	public interface BrasariaOpServiceCallBack
	{
		public void Brasaria_OpServiceResult(int count);
	}
}
