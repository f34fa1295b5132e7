/*
 * Callback for a chosen date and time, passed as a string.
 */
package ru.dalnedor.otf.core.listener;

public interface DateTimePickerListener {
    void onDateTimeSelected(String dateTime);
}
