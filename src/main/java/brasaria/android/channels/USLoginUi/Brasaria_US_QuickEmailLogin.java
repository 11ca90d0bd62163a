package brasaria.android.channels.USLoginUi;

import android.content.Context;

/**
 * Binds an email and password to the current account, opened from the quick-login bind prompt.
 * The user asks for a code by mail (usage "bind"), enters it with a password and submits, as in
 * Brasaria_US_EmailLogin. The result goes to the QuickEmailLib_Bind_callback instead: BindSuccess
 * after the success box, BindFail when the user goes back.
 */
public class Brasaria_US_QuickEmailLogin extends Brasaria_US_EmailLogin
{

	public interface QuickEmailLib_Bind_callback
	{
		void BindSuccess();

		void BindFail();
	}

	private QuickEmailLib_Bind_callback mQuickEmailLib_Bind_callback;

	public Brasaria_US_QuickEmailLogin(Context context)
	{
		super(context);
	}

	public void SetQuickEamilBindCallback(QuickEmailLib_Bind_callback callback)
	{
		this.mQuickEmailLib_Bind_callback = callback;
	}

	@Override
	protected void onBackDone()
	{
		mQuickEmailLib_Bind_callback.BindFail();
	}

	@Override
	protected void onBindRefused()
	{
	}

	@Override
	protected void onBindConfirmed()
	{
		dismiss();
		mQuickEmailLib_Bind_callback.BindSuccess();
	}
}
