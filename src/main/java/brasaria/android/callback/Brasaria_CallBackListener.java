package brasaria.android.callback;

/**
 * Account events the SDK reports to the game: init, login, logout, switch, exit and purchases
 * completed from the inventory.
 */
public interface Brasaria_CallBackListener
{

	public void Brasaria_LogoutSuccess();

	public void Brasaria_LogoutFail(int code);

	public void Brasaria_LoginSuccess(String tokenId, String info);

	public void Brasaria_LoginFail(int code);

	public void Brasaria_InitSuccess();

	public void Brasaria_InitFail(int code);

	public void Brasaria_ExitGame();

	public void Brasaria_SwitchingAccount(boolean isSuccess, String tokenId, String info);

	/**
	 * A purchase left unconsumed, completed by QueryInventoryPurchase: its product id and the
	 * store's purchase JSON. Listeners without it hear nothing.
	 */
	public default void Brasaria_PayInventorySuccess(String sku, String info)
	{
	}
}
