/*
 * Parameters are read once into cached and reused until save or Settings.init clears them. Unlike
 * the colour and text managers, a missing entry is replaced by a fresh AppParametersResponse.
 * Every getter therefore has a non-null object to read and needs no null check. All getters share
 * that one cached object, so a value saved by save shows on the next call.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;

import ru.dalnedor.otf.data.model.response.AppParametersResponse;

/**
 * The project's control parameters (getControlSettingItems), stored as JSON under
 * "app_parameters". Every getter reads one AppParametersResponse field.
 */
public class ParametersManager
{
	private static final String KEY_PARAMETERS = "app_parameters";

	/**
	 * null means "not read yet". Since getParameters never caches null, no loaded flag is needed.
	 */
	private static AppParametersResponse cached;

	static void clearCache()
	{
		cached = null;
	}

	/**
	 * Saving null removes the key, so the next getParameters builds a default object.
	 */
	public static void save(AppParametersResponse parameters, Context context)
	{
		Settings.putJson(KEY_PARAMETERS, parameters, context);
		cached = null;
	}

	/** The saved parameters, or the defaults of AppParametersResponse when none are saved. */
	public static AppParametersResponse getParameters(Context context)
	{
		// Copied to a local so the null check and the return use the same reference.
		AppParametersResponse parameters = cached;
		if (parameters != null)
		{
			return parameters;
		}
		// Unlike ColorManager, a null context goes straight to Settings.prefs. That call throws
		// IllegalStateException if Settings.init has not run.
		parameters = Settings.getJson(KEY_PARAMETERS, AppParametersResponse.class, context);
		if (parameters == null)
		{
			// The new object carries AppParametersResponse's own field defaults. It is cached, so
			// a missing entry is not looked up again.
			parameters = new AppParametersResponse();
		}
		cached = parameters;
		return parameters;
	}

	public static boolean isShowMapOnAppStart(Context context)
	{
		// After the first read this costs only the cache check; storage is read again only after
		// save or clearCache.
		return getParameters(context).isShowMapOnStart();
	}

	public static boolean isRequestAddressOnLaunch(Context context)
	{
		return getParameters(context).isRequestAddressOnStart();
	}

	public static boolean isSubscriptionModeEnabled(Context context)
	{
		return getParameters(context).isSubscriptionModeEnabled();
	}

	public static boolean isAuthorizationEnabled(Context context)
	{
		return getParameters(context).isAuthEnabled();
	}

	public static boolean isBonusEnabled(Context context)
	{
		return getParameters(context).isBonusSystemEnabled();
	}

	public static boolean checkingProjectWhenExitingTheBackgroundMode(Context context)
	{
		// Named as a phrase rather than with is, but it returns the stored flag like the rest.
		return getParameters(context).getCheckingProjectWhenExitingTheBackgroundMode();
	}

	public static boolean isOrderTimerEnabled(Context context)
	{
		return getParameters(context).isOrderTimerEnabled();
	}

	public static boolean isHideRepeatOrder(Context context)
	{
		return getParameters(context).isHideRepeatOrder();
	}

	public static boolean isHideStatus(Context context)
	{
		return getParameters(context).isHideStatus();
	}

	public static boolean isShowCourierOnMap(Context context)
	{
		return getParameters(context).isShowCourierOnMap();
	}

	public static boolean isViewStatusFromIiko(Context context)
	{
		return getParameters(context).isViewStatusFromIiko();
	}

	public static boolean isSubscribeOnIiko(Context context)
	{
		// Forwards getSubscribeOnIikoNotification, whose name differs from this method's.
		return getParameters(context).getSubscribeOnIikoNotification();
	}

	/** QrGetType code, 0-5 (clientQrCode). */
	public static int getQrCodeGenerateType(Context context)
	{
		// Returned as stored; nothing here checks that it lies in 0-5.
		return getParameters(context).getQrCodeGenerateType();
	}

	/** DateTimePickerDialog mode for delivery: 0 DISABLED, 1 TIME, 2 DATE, 3 DATE_TIME. */
	public static int getDateTimeDelivery(Context context)
	{
		// The raw int is returned with no mapping to the dialog mode.
		return getParameters(context).getDeliveryDateTimeMode();
	}

	/** DateTimePickerDialog mode for pickup: 0 DISABLED, 1 TIME, 2 DATE, 3 DATE_TIME. */
	public static int getDateTimePickup(Context context)
	{
		return getParameters(context).getPickupDateTimeMode();
	}

	/** Zone id such as "Asia/Vladivostok"; null or empty means the device zone. */
	public static String getTimezone(Context context)
	{
		// Passed through as stored, so callers must handle null and empty themselves.
		return getParameters(context).getTimezone();
	}

	public static boolean isBigCardEnabled(Context context)
	{
		return getParameters(context).isBigCardEnabled();
	}

	public static boolean isCupPreloaderEnabled(Context context)
	{
		return getParameters(context).isCupPreloaderEnabled();
	}

	public static boolean isShowProjectSelectionIfProjectOne(Context context)
	{
		// Read like the other flags from the cached parameters, with no extra logic.
		return getParameters(context).isShowProjectSelectionIfProjectOne();
	}

	public static boolean isOrderWithoutConfirmationEnabled(Context context)
	{
		return getParameters(context).isOrderWithoutConfirmationEnabled();
	}
}
