package brasaria.android.info;

/**
 * The game's ids from the Brasaria settings file, sent with every account request.
 */
public class Brasaria_LocalInitData
{

	public String serviceId = "";
	public String channelId = "";
	public String localeId = "";
	public String deviceGroupId = "";
}
