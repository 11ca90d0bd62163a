package brasaria.android.callback;

/**
 * Success gets a JSON string with "pushtoken"; Fail gets a message.
 */
public interface Brasaria_PushCallBack
{

	public void Success(String json);

	public void Fail(String msg);
}
