package ru.dalnedor.otf.core.settings;

import android.content.Context;

import ru.dalnedor.otf.core.model.WorkSettings;

/**
 * Opening hours and order lead times from the parameters' workSettings. Without them the app is
 * open all day: 00:00-23:59, no lead time, a 15-minute picker step.
 */
public class WorkTimeManager
{
	static final String DEFAULT_WORK_TIME_FROM = "00:00";
	static final String DEFAULT_WORK_TIME_TO = "23:59";
	static final int DEFAULT_MIN_TIME_STEP = 15;

	private static WorkSettings getWorkSettings(Context context)
	{
		return ParametersManager.getParameters(context).getWorkSettings();
	}

	private static boolean isEmpty(String value)
	{
		return value == null || value.trim().isEmpty();
	}

	/** "9:30" becomes "09:30", so LocalTime.parse(ISO_TIME) accepts it. */
	private static String normalizeTime(String time)
	{
		String trimmed = time.trim();
		return trimmed.matches("\\d:\\d\\d(:\\d\\d)?") ? "0" + trimmed : trimmed;
	}

	public static boolean isWorkTimeEnabled(Context context)
	{
		WorkSettings workSettings = getWorkSettings(context);
		return workSettings != null && workSettings.isWorkTimeEnabled();
	}

	/** Opening time, "HH:mm". */
	public static String getWorkTimeFrom(Context context)
	{
		WorkSettings workSettings = getWorkSettings(context);
		if (workSettings == null || isEmpty(workSettings.getWorkTimeFrom()))
		{
			return DEFAULT_WORK_TIME_FROM;
		}
		return normalizeTime(workSettings.getWorkTimeFrom());
	}

	/** Closing time, "HH:mm"; never null. */
	public static String getWorkTimeTo(Context context)
	{
		WorkSettings workSettings = getWorkSettings(context);
		if (workSettings == null || isEmpty(workSettings.getWorkTimeTo()))
		{
			return DEFAULT_WORK_TIME_TO;
		}
		return normalizeTime(workSettings.getWorkTimeTo());
	}

	/**
	 * The closed-hours notice: the localized text, else a default with the opening hours.
	 */
	public static String getWorkTimeMessage(Context context)
	{
		String localized = LocalizationManager.getWorkTimeMessage(context);
		if (!isEmpty(localized))
		{
			return localized;
		}
		return "Сейчас мы не принимаем заказы. Время работы: с " + getWorkTimeFrom(context)
				+ " до " + getWorkTimeTo(context) + ".";
	}

	/** Minutes from now to the earliest delivery time. */
	public static int getMinTimeDelivery(Context context)
	{
		WorkSettings workSettings = getWorkSettings(context);
		return workSettings != null ? Math.max(0, workSettings.getMinTimeDelivery()) : 0;
	}

	/** Minutes from now to the earliest pickup time. */
	public static int getMinTimePickup(Context context)
	{
		WorkSettings workSettings = getWorkSettings(context);
		return workSettings != null ? Math.max(0, workSettings.getMinTimePickup()) : 0;
	}

	/** Step of the time picker in minutes; always positive. */
	public static int getMinTimeStep(Context context)
	{
		WorkSettings workSettings = getWorkSettings(context);
		if (workSettings == null || workSettings.getMinTimeStep() <= 0)
		{
			return DEFAULT_MIN_TIME_STEP;
		}
		return workSettings.getMinTimeStep();
	}
}
