/*
 * Shows a bottom-sheet picker for an order's delivery or pickup time and writes the choice to the
 * shared basket. The constructor reads, for the given delivery type, the minimum preparation
 * minutes and the picker mode. show() then builds the sheet, applies colours and work-hour limits,
 * and wires three controls. Save turns the selection into a display label for the listener and
 * into epoch seconds in the basket, while reset sends the nearest-time label and clears the basket
 * timestamp. The view fields are bound only inside show(), so setColors() and the click handlers
 * depend on it having run.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import ru.dixl0f0s.datetimepicker.DateTimePicker;
import ru.dalnedor.otf.App;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.DateTimePickerListener;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.core.settings.WorkTimeManager;

public class DateTimePickerDialog {
    private Context context;
    private DateTimePickerListener dateTimePickerListener;
    private DeliveryType deliveryType;
    /**
     * Holds one of the constants below, read from the parameters for this delivery type; it
     * decides which picker parts are shown and how the label is built.
     */
    private int mode;
    /**
     * Minimum minutes between now and the earliest selectable moment, taken from the delivery or
     * pickup setting.
     */
    private int orderPrepareTime;

    public static final int DISABLED = 0;
    public static final int TIME = 1;
    public static final int DATE = 2;
    public static final int DATE_TIME = 3;

    private ConstraintLayout layout;
    private DateTimePicker dateTimePicker;
    private TextView tvReset;

    public DateTimePickerDialog(Context context, final DateTimePickerListener dateTimePickerListener, DeliveryType deliveryType) {
        this.context = context;
        this.dateTimePickerListener = dateTimePickerListener;
        this.deliveryType = deliveryType;

        if (deliveryType == DeliveryType.DELIVERY) {
            orderPrepareTime = WorkTimeManager.getMinTimeDelivery(context);
        } else {
            orderPrepareTime = WorkTimeManager.getMinTimePickup(context);
        }

        mode  = deliveryType == DeliveryType.DELIVERY ? ParametersManager.getDateTimeDelivery(context)
                                                      : ParametersManager.getDateTimePickup(context);
    }

    public void show() {

        BottomSheetDialog dialog = new BottomSheetDialog(context);

        // The step is set through the companion object, not on this picker instance.
        DateTimePicker.Companion.setStepMinutes(WorkTimeManager.getMinTimeStep(context));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_picker_date, null);
        dialog.setContentView(view);
        dialog.show();

        ButtonOTF btnSave = view.findViewById(R.id.btnSave);
        ImageView ivHandler = view.findViewById(R.id.ivHandler);
        tvReset = view.findViewById(R.id.tvReset);
        dateTimePicker = view.findViewById(R.id.dateTimePicker);
        layout = view.findViewById(R.id.layout);

        // Needs tvReset, dateTimePicker and layout to be assigned just above; called any earlier,
        // it would dereference null fields.
        setColors();

        // A closing time whose string begins with "0", such as 00:30, gets no min/max bounds.
        // Instead, canSelectTime enables or disables the save button on each change.
        if (WorkTimeManager.isWorkTimeEnabled(context)
                && WorkTimeManager.getWorkTimeTo(context).startsWith("0")) {

            // Fixed when the dialog opens and not advanced while it stays open; LocalTime wraps,
            // so 23:50 plus 30 minutes gives 00:20.
            LocalTime minSelectableTime = LocalTime.now()
                    .plusMinutes(orderPrepareTime);

            // Only the time of day is compared, so the selected date plays no part in enabling
            // save.
            dateTimePicker.setListener(dateTime ->
                    btnSave.setEnabled(canSelectTime(minSelectableTime, dateTime.toLocalTime()))
            );

        }
        else if (WorkTimeManager.isWorkTimeEnabled(context)) {
            // Both settings must be ISO times such as 09:00, or parse throws
            // DateTimeParseException.
            dateTimePicker.setMinTime(LocalTime.parse(
                    WorkTimeManager.getWorkTimeFrom(context),
                    DateTimeFormatter.ISO_TIME));

            dateTimePicker.setMaxTime(LocalTime.parse(
                    WorkTimeManager.getWorkTimeTo(context),
                    DateTimeFormatter.ISO_TIME));
        }

        // DATE_TIME and DISABLED hide nothing, so both parts stay visible.
        if (mode == TIME) {
            dateTimePicker.setShowDate(false);
        }
        else if (mode == DATE) {
            dateTimePicker.setShowTime(false);
        }

        // Opens at now plus the preparation time: 14:10 with 40 minutes starts at 14:50.
        dateTimePicker.setStartDateTime(LocalDateTime.now().plusMinutes(orderPrepareTime));

        ivHandler.setOnClickListener(v -> dialog.dismiss());

        btnSave.setOnClickListener(v -> {

            String selectedLabel;

            if (mode == TIME) {
                String hour = String.valueOf(dateTimePicker.getSelectedDate().getHour());
                // Pads to two digits, so hour 9 becomes "09"; the same is done for minutes.
                if (hour.length() == 1) hour = "0" + hour;

                String minute = String.valueOf(dateTimePicker.getSelectedDate().getMinute());
                if (minute.length() == 1) minute = "0" + minute;

                selectedLabel = context.getString(R.string.time_format, hour, minute);
            }
            else if (mode == DATE) {
                String date;

                // A date equal to the device's today shows the fixed word for today; other dates
                // use the pattern dd MMMM in the default locale.
                if (LocalDate.now().equals(dateTimePicker.getSelectedDate().toLocalDate())) {
                    date = "Сегодня";
                }
                else {
                    date = dateTimePicker.getSelectedDate().format(DateTimeFormatter.ofPattern("dd MMMM"));
                }

                selectedLabel = date;
            }
            else {
                String date;

                if (LocalDate.now().equals(dateTimePicker.getSelectedDate().toLocalDate())) {
                    date = "Сегодня";
                }
                else {
                    date = dateTimePicker.getSelectedDate().format(DateTimeFormatter.ofPattern("dd MMMM"));
                }

                String hour = String.valueOf(dateTimePicker.getSelectedDate().getHour());
                if (hour.length() == 1) hour = "0" + hour;

                String minute = String.valueOf(dateTimePicker.getSelectedDate().getMinute());
                if (minute.length() == 1) minute = "0" + minute;

                selectedLabel = context.getString(R.string.date_time_format, date, hour, minute);
            }

            String timezone = ParametersManager.getTimezone(context);

            // A null or empty setting falls back to the device zone; a non-empty unknown id makes
            // ZoneId.of throw.
            ZoneId zoneId = (timezone != null && !timezone.isEmpty())
                    ? ZoneId.of(timezone)
                    : ZoneId.systemDefault();

            // The picker's wall-clock time is read in that zone, so the same 12:00 gives different
            // epoch seconds for different configured zones.
            long selectedDateTimeInSeconds = dateTimePicker
                    .getSelectedDate()
                    .atZone(zoneId)
                    .toEpochSecond();

            App.Companion.getBasket().setDeliveryTimeTimestamp(selectedDateTimeInSeconds);

            if (dateTimePickerListener != null) {
                dateTimePickerListener.onDateTimeSelected(selectedLabel);
            }

            // When the order timer is on and the chosen date is today, its stored minutes are
            // reset to zero.
            if (ParametersManager.isOrderTimerEnabled(context)
                    && LocalDate.now().equals(dateTimePicker.getSelectedDate().toLocalDate())) {

                Settings.setOrderTimerMinutes(0, context);
            }

            dialog.dismiss();
        });

        tvReset.setOnClickListener(v -> {

            // Delivery and pickup get different nearest-time labels; with no listener, only the
            // basket is cleared.
            if (dateTimePickerListener != null && deliveryType == DeliveryType.DELIVERY) {
                dateTimePickerListener.onDateTimeSelected(context.getString(R.string.nearest_time));
            }
            else if (dateTimePickerListener != null) {
                dateTimePickerListener
                        .onDateTimeSelected(context.getString(R.string.nearest_time_pickup));
            }

            // Null marks nearest-time ordering, unlike the epoch seconds that Save stores.
            App.Companion.getBasket().setDeliveryTimeTimestamp(null);

            dialog.dismiss();
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void setColors() {

        tvReset.setTextColor(ColorManager.getAccentColor(context));
        dateTimePicker.setBackgroundColor(ColorManager.getDialogBackgroundColor(context));
        dateTimePicker.setColor(ColorManager.getBackgroundTextColor(context));

        // mutate() gives this layout its own drawable state, so the filter does not tint other
        // views that share the same background. SRC_ATOP colours only the drawable's existing
        // pixels.
        layout.getBackground().mutate()
                .setColorFilter(ColorManager.getDialogBackgroundColor(context), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Decides whether selectedTime can be saved, given the earliest allowed time in currentTime.
     * Times before 01:00 count as allowed, so slots after midnight stay selectable, unless the
     * earliest time itself is at or before 01:00.
     */
    private boolean canSelectTime(LocalTime currentTime, LocalTime selectedTime)
    {
        LocalTime dayBegin = LocalTime.of(7, 30);
        LocalTime nightEnd = LocalTime.of(1, 0);

        // At or before 01:00, only later times pass: with current 00:20, 00:10 fails and 00:40
        // passes.
        if ((currentTime.isBefore(nightEnd) || currentTime.equals(nightEnd))
                && currentTime.isBefore(dayBegin))
        {
            return selectedTime.isAfter(currentTime);
        }
        else if (dayBegin.isAfter(nightEnd))
        {
            // With current 22:40, both 23:10 and 00:30 pass, while 21:00 and 01:30 fail.
            return selectedTime.isAfter(currentTime) || selectedTime.isBefore(nightEnd);
        }
        else
        {
            return selectedTime.compareTo(currentTime) >= 0;
        }
    }

    /**
     * Later show() calls use the new context, but the prepare time and mode read in the
     * constructor are not refreshed.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
