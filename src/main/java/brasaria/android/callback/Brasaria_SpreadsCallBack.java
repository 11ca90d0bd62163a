package brasaria.android.callback;

/**
 * Channel events by id; every event carries at least one argument.
 */
public interface Brasaria_SpreadsCallBack
{

	public void Brasaria_Spreads(String id, String... args);
}
