package brasaria.android.pay;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources are found by name, so the SDK needs no generated R class. A name that is not found
 * gives 0, "" or null.
 */
public class Brasaria_GetResId
{

	public static int GetId(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetString(Context context, String name)
	{
		int id = GetId(context, name, "string");
		if (id > 0)
		{
			return context.getString(id);
		}
		return "";
	}

	public static Drawable GetDrawable(Context context, String name)
	{
		int id = GetId(context, name, "drawable");
		if (id > 0)
		{
			return context.getDrawable(id);
		}
		return null;
	}
}
