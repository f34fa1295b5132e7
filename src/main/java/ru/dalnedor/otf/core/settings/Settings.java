package ru.dalnedor.otf.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.Basket;

/**
 * User and app state kept in SharedPreferences "settings". Getters take (Context), setters
 * (value, Context). A null Context falls back to the application context given to init().
 */
public class Settings
{
	static final String PREFS_NAME = "settings";
	private static final Gson GSON = new Gson();

	private static final String KEY_USER_PHONE = "user_phone";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_EMAIL = "user_email";
	private static final String KEY_USER_SEX = "user_sex";
	private static final String KEY_USER_DATE_OF_BIRTH = "user_date_of_birth";
	private static final String KEY_FIREBASE_TOKEN = "firebase_token";
	private static final String KEY_ADDRESS_LIST = "address_list";
	private static final String KEY_PROJECT_ID = "project_id";
	private static final String KEY_CITY_ID = "city_id";
	private static final String KEY_CITY_NAME = "city_name";
	private static final String KEY_AUTHORIZED = "is_authorized";
	private static final String KEY_AUTH_SKIPPED = "is_auth_skipped";
	private static final String KEY_SUBSCRIPTION_DAYS_LEFT = "subscription_days_left";
	private static final String KEY_SHOW_AGE_RESTRICTION_ALERT = "show_age_restriction_alert";
	private static final String KEY_STOP_LIST = "stop_list";
	private static final String KEY_ORDER_TIMER_MINUTES = "order_timer_minutes";
	private static final String KEY_LAST_BASKET = "last_basket";

	private static Context appContext;

	public static void init(Context context)
	{
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
		// A new App (a new process or a new Robolectric test) must not see the previous caches.
		ParametersManager.clearCache();
		ColorManager.clearCache();
		LocalizationManager.clearCache();
	}

	static Context getAppContext()
	{
		return appContext;
	}

	static SharedPreferences prefs(Context context)
	{
		Context c = context != null ? context : appContext;
		if (c == null)
		{
			throw new IllegalStateException("Settings.init(Context) was not called");
		}
		return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void putString(String key, String value, Context context)
	{
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value == null)
		{
			editor.remove(key);
		} else
		{
			editor.putString(key, value);
		}
		editor.apply();
	}

	/** Saves the value as JSON; null removes the key. */
	static void putJson(String key, Object value, Context context)
	{
		putString(key, value == null ? null : GSON.toJson(value), context);
	}

	/** The value saved by putJson, or null when there is none or it can't be read. */
	static <T> T getJson(String key, Type type, Context context)
	{
		String json = prefs(context).getString(key, null);
		if (json == null)
		{
			return null;
		}
		try
		{
			return GSON.fromJson(json, type);
		} catch (JsonParseException e)
		{
			return null;
		}
	}

	// region User

	/** The phone without "+", for example "79001234567"; "" when none is saved. */
	public static String getUserPhone(Context context)
	{
		String phone = prefs(context).getString(KEY_USER_PHONE, null);
		return phone != null ? phone : "";
	}

	public static void setUserPhone(String phone, Context context)
	{
		putString(KEY_USER_PHONE, phone, context);
	}

	public static String getUserID(Context context)
	{
		return prefs(context).getString(KEY_USER_ID, null);
	}

	public static void setUserID(String userID, Context context)
	{
		putString(KEY_USER_ID, userID, context);
	}

	/** null when unknown, so a profile update does not send an empty name. */
	public static String getUserName(Context context)
	{
		return prefs(context).getString(KEY_USER_NAME, null);
	}

	public static void setUserName(String name, Context context)
	{
		putString(KEY_USER_NAME, name, context);
	}

	public static String getUserEmail(Context context)
	{
		return prefs(context).getString(KEY_USER_EMAIL, null);
	}

	public static int getUserSex(Context context)
	{
		return prefs(context).getInt(KEY_USER_SEX, 0);
	}

	public static String getUserDateOfBirth(Context context)
	{
		return prefs(context).getString(KEY_USER_DATE_OF_BIRTH, null);
	}

	public static boolean isAuthorized(Context context)
	{
		return prefs(context).getBoolean(KEY_AUTHORIZED, false);
	}

	public static void setAuthorized(boolean authorized, Context context)
	{
		prefs(context).edit().putBoolean(KEY_AUTHORIZED, authorized).apply();
	}

	public static boolean isAuthSkipped(Context context)
	{
		return prefs(context).getBoolean(KEY_AUTH_SKIPPED, false);
	}

	public static void setAuthSkipped(boolean skipped, Context context)
	{
		prefs(context).edit().putBoolean(KEY_AUTH_SKIPPED, skipped).apply();
	}

	/** Paid days left; nothing stores them, so it stays 0 (unpaid). */
	public static int getSubscriptionDaysLeft(Context context)
	{
		return prefs(context).getInt(KEY_SUBSCRIPTION_DAYS_LEFT, 0);
	}

	// endregion

	// region Device and project

	public static String getFirebaseToken(Context context)
	{
		return prefs(context).getString(KEY_FIREBASE_TOKEN, null);
	}

	public static void setFirebaseToken(String token, Context context)
	{
		putString(KEY_FIREBASE_TOKEN, token, context);
	}

	/** null until a project is chosen. */
	public static String getProjectID(Context context)
	{
		return prefs(context).getString(KEY_PROJECT_ID, null);
	}

	public static void setProjectID(String projectID, Context context)
	{
		putString(KEY_PROJECT_ID, projectID, context);
	}

	public static void setCityID(int cityID, Context context)
	{
		prefs(context).edit().putInt(KEY_CITY_ID, cityID).apply();
	}

	public static void setCityName(String cityName, Context context)
	{
		putString(KEY_CITY_NAME, cityName, context);
	}

	// endregion

	// region Addresses

	/** Never null; empty when nothing is saved. */
	public static List<Address> getAddressList(Context context)
	{
		List<Address> list = getJson(KEY_ADDRESS_LIST, new TypeToken<ArrayList<Address>>() {}.getType(), context);
		return list != null ? list : new ArrayList<>();
	}

	public static void setAddressList(List<Address> addressList, Context context)
	{
		putJson(KEY_ADDRESS_LIST, addressList, context);
	}

	// endregion

	// region Stop list

	/** Stores the ids of products that can't be ordered now. */
	public static void setStopList(List<Integer> ids, Context context)
	{
		putJson(KEY_STOP_LIST, ids, context);
	}

	/** The stop list as strings, for checks like contains(String.valueOf(id)). */
	public static List<String> getStopList(Context context)
	{
		List<String> result = new ArrayList<>();
		for (Integer id : readStopList(context))
		{
			result.add(String.valueOf(id));
		}
		return result;
	}

	/** The same stop list as Integers, read through the context given to init(). */
	public static List<Integer> getStopListIds()
	{
		if (appContext == null)
		{
			return new ArrayList<>();
		}
		return readStopList(appContext);
	}

	private static List<Integer> readStopList(Context context)
	{
		// повреждённые данные считаем пустым стоп-листом
		List<Integer> list = getJson(KEY_STOP_LIST, new TypeToken<ArrayList<Integer>>() {}.getType(), context);
		List<Integer> result = new ArrayList<>();
		if (list != null)
		{
			for (Integer id : list)
			{
				if (id != null) result.add(id);
			}
		}
		return result;
	}

	// endregion

	// region Age restriction, order timer

	public static boolean isShowAgeRestrictionAlert(Context context)
	{
		return prefs(context).getBoolean(KEY_SHOW_AGE_RESTRICTION_ALERT, true);
	}

	public static void setShowAgeRestrictionAlert(boolean show, Context context)
	{
		prefs(context).edit().putBoolean(KEY_SHOW_AGE_RESTRICTION_ALERT, show).apply();
	}

	public static int getOrderTimerMinutes(Context context)
	{
		return prefs(context).getInt(KEY_ORDER_TIMER_MINUTES, 0);
	}

	public static void setOrderTimerMinutes(int minutes, Context context)
	{
		prefs(context).edit().putInt(KEY_ORDER_TIMER_MINUTES, minutes).apply();
	}

	// endregion

	// region Last basket

	public static void saveLastBasket(Basket basket, Context context)
	{
		String json = null;
		if (basket != null)
		{
			try
			{
				json = GSON.toJson(basket);
			} catch (RuntimeException e)
			{
				// the basket could not be serialized: keep the previous one
				return;
			}
		}
		putString(KEY_LAST_BASKET, json, context);
	}

	// endregion
}
