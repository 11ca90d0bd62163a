package brasaria.android.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings a network result (msg.obj, a String or null) from a worker thread to the UI thread.
 */
public class Brasaria_Handler extends Handler
{

	private Brasaria_HandlerCallBack mCallBack;

	public Brasaria_Handler()
	{
		super(Looper.getMainLooper());
	}

	public void setHandlerCallback(Brasaria_HandlerCallBack callBack)
	{
		mCallBack = callBack;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (mCallBack != null)
		{
			mCallBack.handlerCallBack((String) msg.obj);
		}
	}

	public interface Brasaria_HandlerCallBack
	{
		public void handlerCallBack(String data);
	}
}
