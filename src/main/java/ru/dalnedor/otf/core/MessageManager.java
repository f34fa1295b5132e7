package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.settings.ColorManager;

/**
 * Alert dialogs in the project's colours: DialogDark or DialogLight by the background colour,
 * as the other dialogs of the app. A dialog for a finishing activity is not shown.
 */
public class MessageManager
{
	/** Error with an OK button that only closes the dialog. */
	public static void showErrorDialog(Context context, String message)
	{
		if (context == null) return;
		AlertDialog.Builder builder = newBuilder(context)
				.setTitle(R.string.error_title)
				.setMessage(coloredMessage(context, orDefault(context, message)))
				.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
		show(builder);
	}

	/** Error whose OK button (the only way out) finishes the activity. */
	public static void showCloseErrorDialog(Activity activity, String message)
	{
		if (activity == null) return;
		AlertDialog.Builder builder = newBuilder(activity)
				.setTitle(R.string.error_title)
				.setMessage(coloredMessage(activity, orDefault(activity, message)))
				.setCancelable(false)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					dialog.dismiss();
					activity.finish();
				});
		show(builder);
	}

	/** A load failure on start: message plus the cause; OK finishes the activity. */
	public static void showSplashErrorDialog(Activity activity, Throwable throwable, String message)
	{
		if (activity == null) return;
		StringBuilder text = new StringBuilder(orDefault(activity, message));
		if (throwable instanceof IOException)
		{
			text.append("\n\nПроверьте подключение к интернету и попробуйте снова.");
		} else if (throwable != null && throwable.getLocalizedMessage() != null)
		{
			text.append("\n\n").append(throwable.getLocalizedMessage());
		}
		showCloseErrorDialog(activity, text.toString());
	}

	/**
	 * Question with two buttons. A null listener just closes the dialog; a null negText leaves
	 * out the negative button. cancelable: Back and a tap outside close it.
	 */
	public static void showConfirmationDialog(Context context, String message,
	                                          String posText, DialogInterface.OnClickListener posListener,
	                                          String negText, DialogInterface.OnClickListener negListener,
	                                          boolean cancelable)
	{
		if (context == null) return;
		AlertDialog.Builder builder = newBuilder(context)
				.setMessage(coloredMessage(context, message == null ? "" : message))
				.setCancelable(cancelable)
				.setPositiveButton(posText != null ? posText : context.getString(R.string.ok), posListener);
		if (negText != null)
		{
			builder.setNegativeButton(negText, negListener);
		}
		show(builder);
	}

	/** Plain message with OK; a null or empty message shows the generic error text. */
	public static void showDialog(Context context, String message)
	{
		if (context == null) return;
		AlertDialog.Builder builder = newBuilder(context)
				.setMessage(coloredMessage(context, orDefault(context, message)))
				.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
		show(builder);
	}

	/** The product is on the stop list and can't be ordered now. */
	public static void showStopListDialog(Context context)
	{
		if (context == null) return;
		showDialog(context, context.getString(R.string.stop_list_message));
	}

	private static AlertDialog.Builder newBuilder(Context context)
	{
		int style = Utils.isColorDark(ColorManager.getBackgroundColor(context)) ? R.style.DialogDark : R.style.DialogLight;
		return new AlertDialog.Builder(context, style);
	}

	private static String orDefault(Context context, String message)
	{
		if (message == null || message.trim().isEmpty())
		{
			return context.getString(R.string.app_error_sorry);
		}
		return message;
	}

	private static CharSequence coloredMessage(Context context, String message)
	{
		SpannableString text = new SpannableString(message);
		text.setSpan(new ForegroundColorSpan(ColorManager.getBackgroundTextColor(context)), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	private static void show(AlertDialog.Builder builder)
	{
		Context context = builder.getContext();
		Activity activity = findActivity(context);
		if (activity != null && (activity.isFinishing() || activity.isDestroyed()))
		{
			return;
		}
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(d -> {
			int accent = ColorManager.getAccentColor(context);
			Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (positive != null) positive.setTextColor(accent);
			Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (negative != null) negative.setTextColor(accent);
		});
		// A stale window token (the activity is going away) just skips the dialog.
		try
		{
			dialog.show();
		} catch (WindowManager.BadTokenException e)
		{
			e.printStackTrace();
		}
	}

	private static Activity findActivity(Context context)
	{
		Context c = context;
		while (c instanceof ContextWrapper)
		{
			if (c instanceof Activity)
			{
				return (Activity) c;
			}
			c = ((ContextWrapper) c).getBaseContext();
		}
		return null;
	}
}
