package brasaria.android.callback;

/**
 * Account events the SDK reports to the game: init, login, logout, switch and exit.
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
}
