/*
 * Keeps at most one repeating heartbeat task on a single daemon scheduler thread. startHeartbeat
 * replaces any task already running, and stopHeartbeat cancels it. Both are synchronized, so they
 * never race over mBeat. The user id and token are read again on every beat, so new values are
 * sent without a restart.
 */
package brasaria.android.account;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/**
 * While a user is logged in, tells the server every five minutes (and once at start) that the
 * session is alive: POST /account/heartbeat with the user's id and token.
 */
public class Brasaria_Account_HeartBeat
{

	/**
	 * 300 s is five minutes between beats; the first beat runs with delay 0.
	 */
	private static final long PERIOD_SECONDS = 300;

	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "Brasaria_HeartBeat");
			// As a daemon, the beat thread never keeps the JVM alive on its own.
			thread.setDaemon(true);
			return thread;
		}
	});

	private ScheduledFuture<?> mBeat;

	public synchronized void startHeartbeat()
	{
		// Cancelling first means a second login never leaves two tasks beating.
		stopHeartbeat();
		mBeat = mExecutor.scheduleAtFixedRate(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject json = new JSONObject();
				try
				{
					json.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
					json.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
					json.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
					json.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
				} catch (JSONException e)
				{
					// A failed put is only logged, and the POST still goes out with whatever
					// fields were set.
					e.printStackTrace();
				}
				Brasaria_Statics.PostJson("/account/heartbeat", json);
			}
		}, 0, PERIOD_SECONDS, TimeUnit.SECONDS);
	}

	public synchronized void stopHeartbeat()
	{
		if (mBeat != null)
		{
			// false lets a beat already running finish its POST rather than be interrupted.
			mBeat.cancel(false);
			mBeat = null;
		}
	}
}
