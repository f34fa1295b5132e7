/*
 * Static helpers shared by screens: screen metrics, status-bar color, height-animating expand and
 * collapse of a view, checking a Retrofit response and showing an error dialog when it fails,
 * hiding the keyboard, testing a clock time against a range, color tweaks, money and bonus text
 * with Russian plural endings, and a bitmap of the launcher icon. The class keeps no state of its
 * own; each method works only on its arguments and on the Android objects they lead to. The
 * methods that touch views, windows or dialogs expect to run on the UI thread with an attached
 * Activity.
 */
package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.ColorUtils;
import androidx.core.text.HtmlCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import retrofit2.Response;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.Settings;

public class Utils
{
	/**
	 * Reads the default display's metrics into a fresh object and returns its width in pixels.
	 */
	public static int getScreenWidth(Activity context)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight(Activity context)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * The context is cast to Activity, so passing a non-Activity context throws ClassCastException
	 * before the null-window check runs.
	 */
	public static void setColorStatusBar(Context context, int colorInt)
	{
		Window window = ((Activity) context).getWindow();
		if (window == null)
		{
			return;
		}
		window.setStatusBarColor(colorInt);
	}

	/**
	 * Метод анимации разворачивания View
	 *
	 * @param v
	 * @param h высота до которой развернется View, -1 для высоты по содержимому
	 */
	public static void expand(final View v, int h)
	{
		// Measures at the parent's current width (EXACTLY) with unbounded height, so the parent
		// must already be laid out; the measured height is the content height used when h is -1.
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		final int measuredHeight = v.getMeasuredHeight();
		if (h == -1)
		{
			h = measuredHeight;
		}
		final int targetHeight = h;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				int height = (int) (targetHeight * interpolatedTime);
				// On the last frame the height becomes WRAP_CONTENT instead of a fixed number, so
				// the view can still resize to later content changes.
				v.getLayoutParams().height = height >= targetHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (h / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	/**
	 * Метод анимации сворачивания View
	 *
	 * @param v
	 * @param speedAnimation -1 если анимация не должна выполняться
	 */
	public static void collapse(final View v, int speedAnimation)
	{
		// Starts from the last measured height, so the view must have been measured, or the
		// animation runs from 0.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// The final frame sets the height to 0 and hides the view with GONE, so a later
				// expand has to make it visible again.
				if (interpolatedTime == 1)
				{
					v.getLayoutParams().height = 0;
					v.setVisibility(View.GONE);
				} else
				{
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};
		// 1dp/ms
		if (speedAnimation != -1)
		{
			a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		} else
		{
			a.setDuration(0);
		}
		v.startAnimation(a);
	}

	/**
	 * Метод проверяет существует ли ответ, не равен ли null
	 * и является ли ответ успешным
	 * Способ применения Utils.checkResponseSuccess(activity, (Response<CommonResult>) response);
	 */
	public static boolean checkResponseSuccess(Activity activity, Response response)
	{
		// Same check as the three-argument form, showing a plain error dialog that does not close
		// the screen.
		return checkResponseSuccess(activity, response, false);
	}

	/**
	 * Метод проверяет существует ли ответ, не равен ли null
	 * и является ли ответ успешным
	 * Способ применения Utils.checkResponseSuccess(activity, (Response<CommonResult>) response);
	 */
	public static boolean checkResponseSuccess(Activity activity, Response response, boolean isCloseActivity)
	{
		// Checks run in order: missing response (Err-1-1), missing body (Err-1-2), then the
		// CommonResult flag; a body of any other type passes as success.
		if (response == null)
		{
			if (isCloseActivity)
			{
				MessageManager.showCloseErrorDialog(activity, activity.getResources().getString(R.string.app_error_sorry) + " " + "Err-1-1");
			} else
			{
				MessageManager.showErrorDialog(activity, activity.getResources().getString(R.string.app_error_sorry) + " " + "Err-1-1");
			}
			return false;
		}
		if (response.body() == null)
		{
			if (isCloseActivity)
			{
				MessageManager.showCloseErrorDialog(activity, activity.getResources().getString(R.string.app_error_sorry) + " " + "Err-1-2");
			} else
			{
				MessageManager.showErrorDialog(activity, activity.getResources().getString(R.string.app_error_sorry) + " " + "Err-1-2");
			}
			return false;
		}
		if (response.body() instanceof CommonResult)
		{
			CommonResult commonResult = (CommonResult) response.body();
			if (!commonResult.isSuccess())
			{
				String errorText = commonResult.getErrDescription();
				// One exact description text counts as success and shows no dialog, so callers
				// handle that case themselves; the comparison uses the raw description, so a null
				// description would throw here.
				if (commonResult.getErrDescription().equals("Пользователь не найден"))
				{
					return true;
				}
				if (errorText.isEmpty())
				{
					errorText = "[Текст описания ошибки отсутствует]";
				}
				// Error code 215 also clears the saved city id, city name and project id before
				// the dialog is shown.
				if (commonResult.errorCode == 215)
				{
					Settings.setCityID(-1, activity);
					Settings.setCityName(null, activity);
					Settings.setProjectID(null, activity);
				}
				if (isCloseActivity)
				{
					MessageManager.showCloseErrorDialog(activity, errorText);
				} else
				{
					MessageManager.showErrorDialog(activity, errorText);
				}
				return false;
			}
		}
		return true;
	}

	public static void hideSoftKeyboard(Activity context)
	{
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (context.getCurrentFocus() == null)
		{
			return;
		}
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Returns true when time lies strictly between timeFrom and timeTo; when any of the three
	 * strings is not a valid H:M clock time it also returns true, so malformed input never blocks.
	 */
	public static boolean checkTimeRange(String timeFrom, String timeTo, String time)
	{
		timeFrom = timeFrom.length() == 4 ? "0" + timeFrom : timeFrom;
		timeTo = timeTo.length() == 4 ? "0" + timeTo : timeTo;

		String[] tmpTime;
		// Pads short times, for example "9:5" becomes "09:5" and then "09:05", so they match the
		// pattern.
		if (time.length() < 5)
		{
			if ((tmpTime = time.split(":")).length == 2)
			{
				if (tmpTime[0].length() < 2)
				{
					time = "0" + time;
				}
				if (tmpTime[1].length() < 2)
				{
					time = time.replace(":", ":0");
				}
			}
		}

		if (timeFrom.matches("([0-1][0-9]|2[0-3]):([0-5][0-9]|[0-9])") && timeTo.matches("([0-1][0-9]|2[0-3]):([0-5][0-9]|[0-9])") && time.matches("([0-1][0-9]|2[0-3]):([0-5][0-9]|[0-9])"))
		{
			int timeMinutes = (Integer.parseInt(time.split(":")[0])) * 60 + (Integer.parseInt(time.split(":")[1]));
			int fromMinutes = (Integer.parseInt(timeFrom.split(":")[0])) * 60 + (Integer.parseInt(timeFrom.split(":")[1]));
			int toMinutes = (Integer.parseInt(timeTo.split(":")[0])) * 60 + (Integer.parseInt(timeTo.split(":")[1]));
			// Past midnight in a range over midnight: the time moves forward by a day as well
			if (fromMinutes > toMinutes && timeMinutes < fromMinutes) timeMinutes += 1440;

			// Both ends are excluded. For 22:00 to 02:00 and 01:00: from 1320, to 120, time 60
			// shifts to 1500, and 1320 < 1500 < 1560 gives true.
			if (timeMinutes > fromMinutes && timeMinutes < (fromMinutes > toMinutes ? toMinutes + 1440 : toMinutes))
			{
				return true;
			} else
			{
				return false;
			}
		} else
		{
			return true;
		}
	}

	public static int darkenColor(int color)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Scales the brightness (V) to 10% of its value while keeping hue and saturation, so the
		// result is close to black.
		hsv[2] *= 0.1f; // value component
		color = Color.HSVToColor(hsv);
		return color;
	}

	public static int opacityColor(int color)
	{
		// Sets alpha to 0x64 (100 of 255), about 39% opacity, and keeps the RGB channels.
		return ColorUtils.setAlphaComponent(color, 0x64);
	}

	/**
	 * No grouping, at most two fraction digits with the locale's separator, then a space and the
	 * currency symbol decoded from its HTML code.
	 */
	public static String formatMoney(float value)
	{
		DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
		decimalFormat.setMaximumFractionDigits(2);

		return decimalFormat.format(value) + " " + HtmlCompat.fromHtml(LocalizationManager.getCurrency().getCodeHTML(), HtmlCompat.FROM_HTML_MODE_COMPACT);
	}

	public static String formatMoney(String value)
	{
		// A null amount gives an empty string rather than a bare currency symbol.
		if (value == null)
		{
			return "";
		}
		return value + " " + HtmlCompat.fromHtml(LocalizationManager.getCurrency().getCodeHTML(), HtmlCompat.FROM_HTML_MODE_COMPACT);
	}

	public static String formatBonuses(float value)
	{
		DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
		decimalFormat.setMaximumFractionDigits(2);

		return declensionBonuses(decimalFormat.format(value));
	}

	/**
	 * The whole part, cut at ',' or '.', picks the Russian plural ending: 10 to 19 and tens digit
	 * 1 above 100 take "баллов", otherwise the last digit does, for example 21 gives "балл", 23
	 * "балла", 112 "баллов".
	 */
	private static String declensionBonuses(String value)
	{
		String wholePart = value;
		String result = value;
		if (value.contains(","))
		{
			wholePart = wholePart.substring(0, wholePart.indexOf(','));
		}
		if (wholePart.contains("."))
		{
			wholePart = wholePart.substring(0, wholePart.indexOf('.'));
		}
		// The whole part is parsed as an int, so a sign or a value past int range throws
		// NumberFormatException.
		if (Integer.parseInt(wholePart) > 9 && Integer.parseInt(wholePart) < 20)
		{
			result = value + " "
					+ "баллов";
		} else
		{
			if (Integer.parseInt(wholePart) > 100)
			{
				if (wholePart.charAt(wholePart.length() - 2) == '1') //если заканчивается на 10-19
				{
					result = value + " "
							+ "баллов";
				} else
				{
					char lastSymbol = wholePart.charAt(wholePart.length() - 1);
					if (lastSymbol == '0' || lastSymbol == '5' || lastSymbol == '6' || lastSymbol == '7' || lastSymbol == '8' || lastSymbol == '9')
					{
						//окончание на 0 или оканчивается числом от 5 до 9
						result = value + " "
								+ "баллов";
					}
					if (lastSymbol == '1')
					{
						//окончание оканчивается на 1
						result = result + " "
								+ "балл";
					}
					if (lastSymbol == '2' || lastSymbol == '3' || lastSymbol == '4')
					{
						//окончание оканчивается на 2-4
						result = result + " "
								+ "балла";
					}
				}
			} else
			{
				char lastSymbol = wholePart.charAt(wholePart.length() - 1);
				if (lastSymbol == '0' || lastSymbol == '5' || lastSymbol == '6' || lastSymbol == '7' || lastSymbol == '8' || lastSymbol == '9')
				{
					//окончание на 0 или оканчивается числом от 5 до 9
					result = value + " "
							+ "баллов";
				}
				if (lastSymbol == '1')
				{
					//окончание оканчивается на 1
					result = result + " "
							+ "балл";
				}
				if (lastSymbol == '2' || lastSymbol == '3' || lastSymbol == '4')
				{
					//окончание оканчивается на 2-4
					result = result + " "
							+ "балла";
				}
			}
		}
		return result;
	}

	/**
	 * Returns an empty string unless the days value from Repository is positive and the whole
	 * bonus amount is at least 1.
	 */
	public static String formatStringOfBonuses(float value)
	{
		DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
		decimalFormat.setMaximumFractionDigits(2);

		String bonuses = decimalFormat.format(value);
		if (bonuses.contains(","))
		{
			bonuses = bonuses.substring(0, bonuses.indexOf(','));
		}
		if (bonuses.contains("."))
		{
			bonuses = bonuses.substring(0, bonuses.indexOf('.'));
		}

		String daysLeft = Repository.getDifferenceLastUserOrderDate();
		String result = "";
		if (Integer.parseInt(daysLeft) > 0 && Integer.parseInt(bonuses) >= 1)
		{
			// Days ending in 11 to 19 (taken modulo 100) take "дней"; otherwise the last digit
			// picks the form, for example 23 gives "дня" and 31 gives "день".
			if (Integer.parseInt(daysLeft) % 100 > 9 && Integer.parseInt(daysLeft) % 100 < 20)
			{
				result = "Ваши бонусы сгорят через " + daysLeft + " дней";
			} else
			{
				char lastSymbol = daysLeft.charAt(daysLeft.length() - 1);
				if (lastSymbol == '0' || lastSymbol == '5' || lastSymbol == '6' || lastSymbol == '7' || lastSymbol == '8' || lastSymbol == '9')
				{
					//окончание на 0 или оканчивается числом от 5 до 9
					result = "Ваши бонусы сгорят через " + daysLeft + " дней";
				}
				if (lastSymbol == '1')
				{
					//окончание оканчивается на 1
					result = result + "Ваши бонусы сгорят через " + daysLeft + " день";
				}
				if (lastSymbol == '2' || lastSymbol == '3' || lastSymbol == '4')
				{
					//окончание оканчивается на 2-4
					result = result + "Ваши бонусы сгорят через " + daysLeft + " дня";
				}
			}
		}
		return result;
	}

	public static boolean isColorDark(int color)
	{
		// Darkness is one minus the weighted luma; mid gray (128,128,128) gives about 0.50 and
		// counts as dark, white gives 0 and counts as light. The cutoff is luma below 204.
		double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		if (darkness > 0.2)
		{
			return true; // It's a dark color
		} else
		{
			return false; // It's a light color
		}
	}

	/**
	 * Get a bitmap of adaptive icon
	 */
	public static Bitmap getAppIconBitmap(Context context)
	{
		// On API 26 and later an adaptive icon is drawn as its background with the foreground on
		// top; otherwise the launcher mipmap is drawn.
		Drawable drawable = context.getApplicationInfo().loadIcon(context.getPackageManager());
		LayerDrawable layerDrawable;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable)
		{
			Drawable[] drawables = new Drawable[2];
			drawables[0] = ((AdaptiveIconDrawable) drawable).getBackground();
			drawables[1] = ((AdaptiveIconDrawable) drawable).getForeground();
			layerDrawable = new LayerDrawable(drawables);
		} else
		{
			Drawable[] drawables = new Drawable[1];
			drawables[0] = context.getDrawable(R.mipmap.ic_launcher);
			layerDrawable = new LayerDrawable(drawables);
		}
		// The bitmap and bounds use the intrinsic width of the loaded icon for both sides, so the
		// result is always square.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicWidth(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layerDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicWidth());
		layerDrawable.draw(canvas);
		return bitmap;
	}
}
