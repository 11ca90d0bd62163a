package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * What the SDK's dialogs share: the style and the layout are found by name, an outside touch does
 * not close the dialog, the user's language is applied before initView builds the views, and the
 * dialog answers its own views' clicks. Back, search and menu are consumed on down, up and
 * multiple; a release of back then calls onBackReleased, which does nothing unless the dialog
 * says otherwise.
 */
public abstract class Brasaria_BaseDialog extends Dialog implements
		View.OnClickListener
{

	protected final String Log_Tag = getClass().getSimpleName() + "  ==>";

	protected Context mContext;
	protected String mLayoutName;

	protected Brasaria_BaseDialog(Context context, String styleName,
			String layoutName)
	{
		super(context, Brasaria_GetResId.GetId(context, styleName, "style"));
		mContext = context;
		mLayoutName = layoutName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext, mLayoutName, "layout"));
		setCanceledOnTouchOutside(false);

		Locale userLocale = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				userLocale))
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		initView();
	}

	/**
	 * Finds the views of the layout and sets their texts and listeners.
	 */
	protected abstract void initView();

	/**
	 * Back was released; the dialog stays unless this closes it.
	 */
	protected void onBackReleased()
	{
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					onBackReleased();
				}
				return true;
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
			{
				return true;
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			{
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
