package brasaria.android.uitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user picked for the SDK screens. It is kept in SharedPreferences and applied
 * to a context's resources before a screen is built.
 */
public class Brasaria_LocaleUtils
{

	public static final Locale LOCALE_DE = Locale.GERMANY;
	public static final Locale LOCALE_FR = Locale.FRANCE;
	public static final Locale LOCALE_ES = new Locale("es", "ES");
	public static final Locale LOCALE_GB = Locale.UK;

	private static final String PREFS = "brasaria_locale";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_COUNTRY = "country";

	/**
	 * Saves the locale as the user's choice and applies it to the context at once.
	 */
	public static void updateLocale(Context context, Locale locale)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, 0).edit();
		editor.putString(KEY_LANGUAGE, locale.getLanguage());
		editor.putString(KEY_COUNTRY, locale.getCountry());
		editor.commit();
		applyLocale(context, locale);
	}

	/**
	 * The saved choice, or the context's own locale when the user picked none.
	 */
	public static Locale getUserLocale(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
		String language = prefs.getString(KEY_LANGUAGE, null);
		if (language == null)
		{
			return currentLocale(context);
		}
		return new Locale(language, prefs.getString(KEY_COUNTRY, ""));
	}

	public static boolean needUpdateLocale(Context context, Locale locale)
	{
		return locale != null && !locale.equals(currentLocale(context));
	}

	public static void updateEnterLocale(Context context)
	{
		applyLocale(context, getUserLocale(context));
	}

	/**
	 * A context whose resources use the user's locale.
	 */
	public static Context attachBaseContext(Context context)
	{
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(getUserLocale(context));
		return context.createConfigurationContext(configuration);
	}

	private static Locale currentLocale(Context context)
	{
		return context.getResources().getConfiguration().getLocales().get(0);
	}

	@SuppressWarnings("deprecation")
	private static void applyLocale(Context context, Locale locale)
	{
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
