/*
 * Sends the unbind request and reports the outcome through OnUnBindUsCompleteListener. The
 * constructor posts the creation of the Brasaria_Handler to the UI thread. start checks the URL
 * and builds the JSON with UnBind. net_execute then runs GetData on a new thread, which
 * DES-encrypts the parameters, sends them and decrypts the answer. The answer is passed to the
 * handler, whose callback runs UnBindResult; UnBindResult turns status and reset into success,
 * failure or a dialog.
 */
package brasaria.android.channels.USNet;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DestoryReminder;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * Unbinds a third-party account (userPlatformId "0231" FB, "0330" Google, "0325" Twitter) from the
 * logged-in user: interfaceId "0051" on /uMember/userLoginMgr.do. start() must run off the UI
 * thread; the server's answer comes back on the UI thread, the local failures (bad URL or
 * request) on the calling thread. The callers update mBindMap and the login type themselves.
 */
public class Brasaria_US_UnBinding
{

	private OnUnBindUsCompleteListener mOnCompleteListener;
	private Context mContext;
	private String userPlatformId;
	private String bindingUserId;
	private Brasaria_Handler mBrasaria_US_Handler;
	private String message;
	private String reset;

	public Brasaria_US_UnBinding(Context context, String platformId, String userId, OnUnBindUsCompleteListener listener)
	{
		mContext = context;
		userPlatformId = platformId;
		bindingUserId = userId;
		mOnCompleteListener = listener;

		// The handler is assigned later, on the UI thread; net_execute checks it for null and
		// delivers nothing while it is still null.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mBrasaria_US_Handler = new Brasaria_Handler();
			}
		});
	}

	public void start()
	{
		String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/uMember/userLoginMgr.do";
		if (Brasaria_Statics.IsNull(url))
		{
			String message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_accounturlerror", "string"));
			mOnCompleteListener.onComplete_Fail(-2, message);
			return;
		}
		// UnBind returns null after a JSONException, which leads to the failure with code 14
		// below.
		String params = UnBind();
		if (Brasaria_Statics.IsNull(params))
		{
			String errorMsg = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_paramserror", "string"));
			Brasaria_Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(14, errorMsg);
			return;
		}
		net_execute(url, params);
	}

	private void net_execute(final String... params)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// params[0] is the URL and params[1] is the JSON string, in the order start passes
				// them.
				String results = GetData(params[0], params[1]);
				if (null != mBrasaria_US_Handler)
				{
					Message msg = new Message();
					msg.obj = results;
					// The callback is set just before the message is sent, so UnBindResult gets
					// the answer when the handler delivers it; a null answer is still sent and
					// becomes failure -1.
					mBrasaria_US_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack()
					{
						@Override
						public void handlerCallBack(String data)
						{
							UnBindResult(data);
						}
					});
					mBrasaria_US_Handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private String GetData(String url, String params)
	{
		String result = null;
		try
		{
			Brasaria_Go_Http brasaria_US_Http = new Brasaria_Go_Http(mContext);
			// The JSON goes out as the jsonStr form field holding the DES ciphertext, with dk next
			// to it; the reply is decrypted with the same key.
			String strParams = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(params, Brasaria_Statics.SecretKey)
					+ "&dk=" + Brasaria_Statics.SecretDK;
			String data = brasaria_US_Http.Get_HttpString(url, strParams, false, true, Brasaria_Statics.getHeader(), 0x00);

			if (null != data)
				result = DK_CreateSecret.DecryptByDESFromStringKey(data, Brasaria_Statics.SecretKey);

		} catch (Exception e)
		{
			// Any exception while sending or decrypting leaves result null, which UnBindResult
			// reports as -1.
			e.printStackTrace();
		}
		return result;
	}

	private String UnBind()
	{
		String cjson_params = null;
		try
		{
			JSONObject cjson_realParams = new JSONObject();
			// pCode joins the four local ids with no separator, in the order serviceId, channelId,
			// deviceGroupId, localeId.
			String pCode = Brasaria_Entry_Model.getInstance().localInitData.serviceId
					+ Brasaria_Entry_Model.getInstance().localInitData.channelId
					+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
					+ Brasaria_Entry_Model.getInstance().localInitData.localeId;

			cjson_realParams.put("interfaceId", "0051");
			cjson_realParams.put("pCode", pCode);
			cjson_realParams.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			// emptyIfNull keeps the key in the request, since JSONObject.put with a null value
			// removes the entry.
			cjson_realParams.put("userPlatformId", emptyIfNull(userPlatformId));
			cjson_realParams.put("bindingUserId", emptyIfNull(bindingUserId));
			cjson_params = cjson_realParams.toString();
			Logs.i("info", "UnBind  cjson_params = " + cjson_params);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return cjson_params;
	}

	/**
	 * "1"/"1200" (account blocked) offers exit or back (back answers onComplete_Fail);
	 * "1"/"1210" (account being deleted) shows its reminder and answers nothing.
	 */
	private void UnBindResult(String results)
	{
		Logs.i("info", "UnBindResult  data== " + results);
		// This default message is used for -1 and for parse failures that happen before desc is
		// read.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_logincheck_fail", "string"));

		if (Brasaria_Statics.IsNull(results))
		{
			mOnCompleteListener.onComplete_Fail(-1, message);
			return;
		}
		try
		{
			JSONObject cjson_datas = new JSONObject(results);
			String status = cjson_datas.getString("status");
			// getString throws when status, reset or desc is missing, and Integer.parseInt throws
			// on a reset that is not a number; both cases end in failure code 13.
			reset = cjson_datas.getString("reset");
			message = cjson_datas.getString("desc");
			if ("1".equals(status) && "1200".equals(reset))
			{
				new Brasaria_Tip(mContext, false,
						Brasaria_GetResId.GetString(mContext, "brasaria_tip_exitgame"),
						Brasaria_GetResId.GetString(mContext, "brasaria_tip_backgame"), message,
						new Brasaria_Tip.OnTipClickListener()
						{
							@Override
							public void onClickConfirm()
							{
								Brasaria_Statics.exitGame();
							}

							@Override
							public void onClickCancel()
							{
								mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
							}
						}).show();
			}
			else if ("1".equals(status) && "1210".equals(reset))
			{
				new Brasaria_BasePlay_DestoryReminder(mContext).show();
			}
			else if ("0".equals(status) && "1000".equals(reset))
			{
				// Success needs status "0" with reset "1000"; any other pair, for example "0" with
				// "1100", goes to onComplete_Fail with reset as the code.
				mOnCompleteListener.onComplete_Success();
			}
			else
			{
				mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Logs.i("info", "UnBindResult, e == " + e);
			mOnCompleteListener.onComplete_Fail(13, message);
		}
	}

	private String emptyIfNull(String string)
	{
		return string == null ? "" : string;
	}

	public interface OnUnBindUsCompleteListener
	{
		/**
		 * 解绑成功回调
		 */
		public void onComplete_Success();

		/**
		 * 解绑失败回调
		 */
		public void onComplete_Fail(int code, String msg);
	}
}
