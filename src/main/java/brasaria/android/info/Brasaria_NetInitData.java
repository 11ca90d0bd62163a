package brasaria.android.info;

/**
 * Server base addresses from the Brasaria settings file, without a trailing slash: the account
 * server, and the server that takes logs, statistics, heartbeats and service requests.
 */
public class Brasaria_NetInitData
{

	private String user_url = "";
	private String log_url = "";

	public String getUser_url()
	{
		return user_url;
	}

	public void setUser_url(String url)
	{
		user_url = url;
	}

	public String getLog_url()
	{
		return log_url;
	}

	public void setLog_url(String url)
	{
		log_url = url;
	}
}
