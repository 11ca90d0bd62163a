package brasaria.android.channels.USLoginUi;

import android.content.Context;

import brasaria.android.view.Brasaria_Tip;

/**
 * A Brasaria_Tip in the user centre's layout brasaria_us_reminderbox: a message with a confirm
 * button and, unless singleButton, a cancel button. Either button dismisses the box and then tells
 * the listener. Back, outside touches, search and menu do nothing, so one of the two always
 * answers.
 */
public class Brasaria_US_ReminderBox extends Brasaria_Tip
{

	public interface Brasaria_USReminderBox_OnTipClickListener extends
			OnTipClickListener
	{
	}

	public Brasaria_US_ReminderBox(Context context, boolean singleButton,
			String confirmText, String cancelText, String message,
			Brasaria_USReminderBox_OnTipClickListener listener)
	{
		super(context, "brasaria_us_reminderbox", singleButton, confirmText,
				cancelText, message, listener);
	}
}
