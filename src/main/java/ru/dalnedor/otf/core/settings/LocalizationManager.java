/*
 * Texts are read lazily. getStrings parses the saved JSON once and keeps it, null included, until
 * save or Settings.init clears the cache. Each getter then applies orDefault to its own field. The
 * currency has its own cache, which is filled only when an application context exists and is reset
 * by setCurrency.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;

import ru.dalnedor.otf.core.model.Currency;
import ru.dalnedor.otf.core.model.response.LocalizationStringsResponse;

/**
 * The project's texts (getLocalizationStrings) and currency, stored as JSON under
 * "localization_strings" and "currency". A missing or empty text gives the Russian default.
 */
public class LocalizationManager
{
	/**
	 * Keys in the "settings" SharedPreferences, which is shared with Settings and the other
	 * managers.
	 */
	private static final String KEY_STRINGS = "localization_strings";
	private static final String KEY_CURRENCY = "currency";

	/** &#8381; is the rouble sign. */
	static final String DEFAULT_CURRENCY_CODE_HTML = "&#8381;";

	private static final String DEFAULT_ORDER_DONE_PICKUP_SUBTITLE =
			"Ваш заказ принят. Забрать его можно в выбранной точке самовывоза.";
	private static final String DEFAULT_ORDER_DONE_PICKUP_CALL_SUBTITLE =
			"Ваш заказ принят. Мы перезвоним вам для подтверждения, после чего заказ можно будет забрать.";
	private static final String DEFAULT_ORDER_DONE_DELIVERY_SUBTITLE =
			"Ваш заказ принят и скоро будет доставлен.";
	private static final String DEFAULT_ORDER_DONE_SUBTITLE =
			"Ваш заказ принят. Мы перезвоним вам для подтверждения заказа.";
	private static final String DEFAULT_ORDER_TIMER_FINISH_TEXT = "Ваш заказ готов!";
	private static final String DEFAULT_BON_APPETIT_TEXT = "Приятного аппетита!";

	/**
	 * The currency needs no loaded flag, because getCurrency always substitutes the rouble before
	 * caching, so a cached value is never null.
	 */
	private static LocalizationStringsResponse cachedStrings;
	private static boolean stringsLoaded;
	private static Currency cachedCurrency;

	/**
	 * Called from Settings.init, so a new process or test reads both the texts and the currency
	 * from storage.
	 */
	static void clearCache()
	{
		cachedStrings = null;
		stringsLoaded = false;
		cachedCurrency = null;
	}

	public static void save(LocalizationStringsResponse strings, Context context)
	{
		// Only the text cache is reset; the cached currency stays, because it was not changed.
		Settings.putJson(KEY_STRINGS, strings, context);
		cachedStrings = null;
		stringsLoaded = false;
	}

	/** null removes the saved currency, so getCurrency() gives the rouble again. */
	public static void setCurrency(Currency currency, Context context)
	{
		Settings.putJson(KEY_CURRENCY, currency, context);
		// Clearing the cache after the write makes the next getCurrency read the new value.
		cachedCurrency = null;
	}

	/** The saved currency (read through the context given to Settings.init), or the rouble. */
	public static Currency getCurrency()
	{
		Currency currency = cachedCurrency;
		if (currency != null)
		{
			return currency;
		}
		// Always read through Settings' application context, never through a passed one.
		Context context = Settings.getAppContext();
		if (context != null)
		{
			currency = Settings.getJson(KEY_CURRENCY, Currency.class, context);
		}
		// A saved currency whose getCodeHTML() is null or "" is treated like no currency and gives
		// the rouble sign.
		if (currency == null || currency.getCodeHTML() == null || currency.getCodeHTML().isEmpty())
		{
			currency = new Currency(DEFAULT_CURRENCY_CODE_HTML);
		}
		// Caching only when a context exists means a default built before Settings.init is not
		// kept. The saved currency is then still read once init has run.
		if (context != null)
		{
			cachedCurrency = currency;
		}
		return currency;
	}

	private static LocalizationStringsResponse getStrings(Context context)
	{
		if (stringsLoaded)
		{
			return cachedStrings;
		}
		// Without any context nothing is cached, so a later call after init still reads storage.
		if (context == null && Settings.getAppContext() == null)
		{
			return null;
		}
		// Unreadable JSON comes back as null and is cached. Every getter then returns its default
		// until save is called.
		LocalizationStringsResponse strings = Settings.getJson(KEY_STRINGS, LocalizationStringsResponse.class, context);
		cachedStrings = strings;
		stringsLoaded = true;
		return strings;
	}

	private static String orDefault(String value, String defaultValue)
	{
		// Blank counts as missing: "  " gives the default, while " Hi " is returned untrimmed.
		return value == null || value.trim().isEmpty() ? defaultValue : value;
	}

	/** Pickup, no confirmation call. */
	public static String getStringOrderDonePickupSubtitle(Context context)
	{
		LocalizationStringsResponse strings = getStrings(context);
		// Both no saved object and a null field end in orDefault with null, which gives the
		// Russian default.
		return orDefault(strings == null ? null : strings.getOrderDonePickupSubtitle(),
				DEFAULT_ORDER_DONE_PICKUP_SUBTITLE);
	}

	/** Pickup with a confirmation call. */
	public static String getStringOrderDonePickupCallSubtitle(Context context)
	{
		LocalizationStringsResponse strings = getStrings(context);
		return orDefault(strings == null ? null : strings.getOrderDonePickupCallSubtitle(),
				DEFAULT_ORDER_DONE_PICKUP_CALL_SUBTITLE);
	}

	/** Delivery, no confirmation call. */
	public static String getStringOrderDoneDeliverySubtitle(Context context)
	{
		LocalizationStringsResponse strings = getStrings(context);
		return orDefault(strings == null ? null : strings.getOrderDoneDeliverySubtitle(),
				DEFAULT_ORDER_DONE_DELIVERY_SUBTITLE);
	}

	/** Delivery with a confirmation call. */
	public static String getOrderDoneSubtitle(Context context)
	{
		LocalizationStringsResponse strings = getStrings(context);
		return orDefault(strings == null ? null : strings.getOrderDoneSubtitle(), DEFAULT_ORDER_DONE_SUBTITLE);
	}

	public static String getOrderTimerFinishText(Context context)
	{
		LocalizationStringsResponse strings = getStrings(context);
		return orDefault(strings == null ? null : strings.getOrderTimerFinishText(), DEFAULT_ORDER_TIMER_FINISH_TEXT);
	}

	public static String getStringBonAppetitText(Context context)
	{
		LocalizationStringsResponse strings = getStrings(context);
		return orDefault(strings == null ? null : strings.getBonAppetitText(), DEFAULT_BON_APPETIT_TEXT);
	}

	/** The saved closed-hours text, or null; WorkTimeManager.getWorkTimeMessage adds the default. */
	public static String getWorkTimeMessage(Context context)
	{
		LocalizationStringsResponse strings = getStrings(context);
		// orDefault with a null default turns a blank text into null, so callers get null for both
		// missing and blank texts.
		return strings == null ? null : orDefault(strings.getWorkTimeMessage(), null);
	}
}
