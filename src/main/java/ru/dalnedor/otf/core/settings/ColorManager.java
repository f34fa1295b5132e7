/*
 * Colours saved by save are read back lazily. getColors parses the JSON once and keeps the result,
 * including a null one, until save or Settings.init calls clearCache. Each getter then parses only
 * its own hex string, so one bad value affects only that colour. Every result is an int in
 * Android's ARGB layout.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;
import android.graphics.Color;

import ru.dalnedor.otf.core.model.response.AppColorResponse;

/**
 * The project's colours (getAppColor), stored as JSON under "app_colors". Each getter returns
 * the saved "#RRGGBB" colour as an int, or a light default when it is missing or malformed.
 */
public class ColorManager
{
	/**
	 * The key in the "settings" SharedPreferences that Settings and the other managers share.
	 */
	private static final String KEY_COLORS = "app_colors";

	/**
	 * Every default is opaque ARGB. For example, 0xFFF57C00 splits into alpha FF, red F5, green 7C
	 * and blue 00.
	 */
	private static final int DEFAULT_PRIMARY = 0xFFFFFFFF;
	private static final int DEFAULT_PRIMARY_TEXT = 0xFF212121;
	private static final int DEFAULT_BACKGROUND = 0xFFFFFFFF;
	private static final int DEFAULT_BACKGROUND_TEXT = 0xFF212121;
	private static final int DEFAULT_BACKGROUND_SECONDARY_TEXT = 0xFF757575;
	private static final int DEFAULT_ACCENT = 0xFFF57C00;
	private static final int DEFAULT_ACCENT_TEXT = 0xFFFFFFFF;
	private static final int DEFAULT_TAB = 0xFF9E9E9E;
	private static final int DEFAULT_TAB_BAR = 0xFFFFFFFF;
	private static final int DEFAULT_DIALOG_BACKGROUND = 0xFFFFFFFF;
	private static final int DEFAULT_DIVIDER = 0xFFE0E0E0;

	/**
	 * loaded tells "not read yet" apart from "read, nothing saved". Without it, a missing entry
	 * would be looked up again on every getter call.
	 */
	private static AppColorResponse cached;
	private static boolean loaded;

	/**
	 * Package-private. Settings.init calls it so that a new process or test reads from storage
	 * again.
	 */
	static void clearCache()
	{
		cached = null;
		loaded = false;
	}

	/**
	 * Writes first and then clears the cache, so the next getter sees the new colours. Saving null
	 * removes the key, and all getters fall back to their defaults.
	 */
	public static void save(AppColorResponse colors, Context context)
	{
		Settings.putJson(KEY_COLORS, colors, context);
		clearCache();
	}

	private static AppColorResponse getColors(Context context)
	{
		if (loaded)
		{
			return cached;
		}
		// With no context at all nothing is cached, so a call made after Settings.init still reads
		// storage.
		if (context == null && Settings.getAppContext() == null)
		{
			return null;
		}
		// A null context is accepted because Settings.prefs falls back to the init context.
		// Unreadable JSON comes back as null and is cached like a missing entry.
		AppColorResponse colors = Settings.getJson(KEY_COLORS, AppColorResponse.class, context);
		cached = colors;
		loaded = true;
		return colors;
	}

	/** Parses "#RRGGBB", "#AARRGGBB" or the same without "#". */
	private static int parse(String color, int defaultColor)
	{
		if (color == null)
		{
			return defaultColor;
		}
		// trim lets a padded value such as " #FF0000 " still parse.
		String value = color.trim();
		if (value.isEmpty())
		{
			return defaultColor;
		}
		// Adding "#" makes "FF0000" parse the same as "#FF0000".
		if (!value.startsWith("#"))
		{
			value = "#" + value;
		}
		try
		{
			// For "#RRGGBB" the alpha is FF, so "#FF0000" gives 0xFFFF0000.
			return Color.parseColor(value);
		} catch (IllegalArgumentException e)
		{
			return defaultColor;
		}
	}

	public static int getPrimaryColor(Context context)
	{
		AppColorResponse colors = getColors(context);
		// colors is null when nothing is saved or no context exists. A saved object whose field is
		// null or malformed still reaches DEFAULT_PRIMARY through parse.
		return colors == null ? DEFAULT_PRIMARY : parse(colors.getPrimaryColor(), DEFAULT_PRIMARY);
	}

	public static int getPrimaryTextColor(Context context)
	{
		AppColorResponse colors = getColors(context);
		return colors == null ? DEFAULT_PRIMARY_TEXT : parse(colors.getPrimaryTextColor(), DEFAULT_PRIMARY_TEXT);
	}

	public static int getBackgroundColor(Context context)
	{
		AppColorResponse colors = getColors(context);
		return colors == null ? DEFAULT_BACKGROUND : parse(colors.getBackgroundColor(), DEFAULT_BACKGROUND);
	}

	public static int getBackgroundTextColor(Context context)
	{
		AppColorResponse colors = getColors(context);
		return colors == null ? DEFAULT_BACKGROUND_TEXT : parse(colors.getBackgroundTextColor(), DEFAULT_BACKGROUND_TEXT);
	}

	public static int getBackgroundSecondaryTextColor(Context context)
	{
		AppColorResponse colors = getColors(context);
		return colors == null ? DEFAULT_BACKGROUND_SECONDARY_TEXT
				: parse(colors.getBackgroundSecondaryTextColor(), DEFAULT_BACKGROUND_SECONDARY_TEXT);
	}

	public static int getAccentColor(Context context)
	{
		AppColorResponse colors = getColors(context);
		return colors == null ? DEFAULT_ACCENT : parse(colors.getAccentColor(), DEFAULT_ACCENT);
	}

	public static int getAccentTextColor(Context context)
	{
		AppColorResponse colors = getColors(context);
		return colors == null ? DEFAULT_ACCENT_TEXT : parse(colors.getAccentTextColor(), DEFAULT_ACCENT_TEXT);
	}

	/** Colour of the unselected bottom-navigation items. */
	public static int getTabColor(Context context)
	{
		// Unselected items get DEFAULT_TAB, a mid grey, when nothing is saved.
		AppColorResponse colors = getColors(context);
		return colors == null ? DEFAULT_TAB : parse(colors.getTabColor(), DEFAULT_TAB);
	}

	public static int getTabBarColor(Context context)
	{
		AppColorResponse colors = getColors(context);
		return colors == null ? DEFAULT_TAB_BAR : parse(colors.getTabBarColor(), DEFAULT_TAB_BAR);
	}

	public static int getDialogBackgroundColor(Context context)
	{
		AppColorResponse colors = getColors(context);
		return colors == null ? DEFAULT_DIALOG_BACKGROUND
				: parse(colors.getDialogBackgroundColor(), DEFAULT_DIALOG_BACKGROUND);
	}

	/** Read through the context given to Settings.init. */
	public static int getDividerColor()
	{
		// null makes getColors use Settings' application context. Before init there is none, so
		// the default is returned and nothing is cached.
		AppColorResponse colors = getColors(null);
		return colors == null ? DEFAULT_DIVIDER : parse(colors.getDividerColor(), DEFAULT_DIVIDER);
	}
}
