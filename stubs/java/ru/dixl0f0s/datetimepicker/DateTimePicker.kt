// Stand-in for ru.dixl0f0s.datetimepicker.DateTimePicker (date-time picker view library): only the members this app calls.
// Three NumberPicker columns (date "dd.MM", hour, minute in steps of stepMinutes) in a horizontal LinearLayout.
package ru.dixl0f0s.datetimepicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

fun interface DateTimeSelectedListener {
    fun onDateTimeSelected(dateTime: LocalDateTime)
}

open class DateTimePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /** Minute step for every picker; read each time the columns are rebuilt. */
        @JvmStatic
        var stepMinutes: Int = 1

        private const val DAYS_AHEAD = 7L
        private val LAST_MINUTE: LocalTime = LocalTime.of(23, 59)
        private val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM")
    }

    private val datePicker = NumberPicker(context)
    private val hourPicker = NumberPicker(context)
    private val minutePicker = NumberPicker(context)
    private val topFade = View(context)
    private val bottomFade = View(context)
    private var listener: DateTimeSelectedListener? = null

    private var dates: List<LocalDate> = emptyList()
    /** Selectable times of the selected date; hours and minutes are the column contents. */
    private var slots: List<LocalTime> = emptyList()
    private var hours: List<Int> = emptyList()
    private var minutes: List<Int> = emptyList()

    var minTime: LocalTime = LocalTime.MIN
        set(value) {
            field = value.truncatedTo(ChronoUnit.MINUTES)
            if (maxTime < field) maxTime = LAST_MINUTE else rebuild()
        }

    var maxTime: LocalTime = LAST_MINUTE
        set(value) {
            field = if (value < minTime) LAST_MINUTE else value.truncatedTo(ChronoUnit.MINUTES)
            rebuild()
        }

    var showDate: Boolean = true
        set(value) { field = value; datePicker.visibility = if (value) View.VISIBLE else View.GONE }

    var showTime: Boolean = true
        set(value) { field = value; listOf(hourPicker, minutePicker).forEach { it.visibility = if (value) View.VISIBLE else View.GONE } }

    /** Initial selection, and the earliest selectable moment on its date. */
    var startDateTime: LocalDateTime = LocalDateTime.now()
        set(value) { field = value; rebuild() }

    var color: Int = Color.BLACK
        set(value) { field = value; listOf(datePicker, hourPicker, minutePicker).forEach { it.paintText(value) } }

    /** Colour the top and bottom edges fade into; null turns the fade off. */
    var backgroundColor: Int? = null
        set(value) {
            field = value
            listOf(topFade to GradientDrawable.Orientation.TOP_BOTTOM, bottomFade to GradientDrawable.Orientation.BOTTOM_TOP)
                .forEach { (view, orientation) ->
                    view.visibility = if (value == null) View.GONE else View.VISIBLE
                    view.background = value?.let { GradientDrawable(orientation, intArrayOf(it, it and 0x00FFFFFF)) }
                }
        }

    val selectedDate: LocalDateTime
        get() = LocalDateTime.of(dates[datePicker.value], LocalTime.of(hours[hourPicker.value], minutes[minutePicker.value]))

    init {
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
        listOf(datePicker, hourPicker, minutePicker).forEach {
            it.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            row.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(row, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val fadeHeight = (48 * resources.displayMetrics.density).toInt()
        addView(topFade, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fadeHeight, Gravity.TOP))
        addView(bottomFade, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fadeHeight, Gravity.BOTTOM))
        backgroundColor = null

        datePicker.setOnValueChangedListener { _, _, newVal ->
            selectDate(newVal, LocalTime.of(hours[hourPicker.value], minutes[minutePicker.value]))
            notifyListener()
        }
        hourPicker.setOnValueChangedListener { _, _, newVal ->
            selectHour(hours[newVal], minutes[minutePicker.value])
            notifyListener()
        }
        minutePicker.setOnValueChangedListener { _, _, _ -> notifyListener() }
        rebuild()
    }

    fun setListener(listener: DateTimeSelectedListener) { this.listener = listener }

    private fun notifyListener() { listener?.onDateTimeSelected(selectedDate) }

    /** Start rounded up to a whole minute, so the first slot is never before it. */
    private fun start(): LocalDateTime {
        val truncated = startDateTime.truncatedTo(ChronoUnit.MINUTES)
        return if (truncated == startDateTime) truncated else truncated.plusMinutes(1)
    }

    private fun slotsFor(date: LocalDate, start: LocalDateTime): List<LocalTime> {
        val onStartDate = date == start.toLocalDate()
        val from = if (onStartDate) maxOf(minTime, start.toLocalTime()) else minTime
        val step = stepMinutes.coerceIn(1, 60)
        val times = (0..23).flatMap { h -> (0..59 step step).map { m -> LocalTime.of(h, m) } }
            .filter { it >= from && it <= maxTime }
        // A window narrower than the step still offers its opening time (except on the start date, which is then skipped).
        return if (times.isEmpty() && !onStartDate) listOf(minTime) else times
    }

    private fun rebuild() {
        val start = start()
        val base = maxOf(LocalDate.now(), start.toLocalDate())
        dates = (0..DAYS_AHEAD).map { base.plusDays(it) }.filter { slotsFor(it, start).isNotEmpty() }
        val index = dates.indexOf(start.toLocalDate())
        datePicker.setItems(dates.map { it.format(DATE_FORMAT) }, index.coerceAtLeast(0))
        selectDate(index.coerceAtLeast(0), if (index < 0) LocalTime.MIN else start.toLocalTime())
        notifyListener()
    }

    /** Fills the time columns for dates[index] and selects the first slot at or after time. */
    private fun selectDate(index: Int, time: LocalTime) {
        slots = slotsFor(dates[index], start())
        hours = slots.map { it.hour }.distinct()
        val slot = slots.firstOrNull { it >= time } ?: slots.last()
        hourPicker.setItems(hours.map { "%02d".format(it) }, hours.indexOf(slot.hour))
        selectHour(slot.hour, slot.minute)
    }

    private fun selectHour(hour: Int, minute: Int) {
        minutes = slots.filter { it.hour == hour }.map { it.minute }
        val index = minutes.indexOfFirst { it >= minute }.let { if (it < 0) minutes.size - 1 else it }
        minutePicker.setItems(minutes.map { "%02d".format(it) }, index)
    }

    private fun NumberPicker.setItems(labels: List<String>, index: Int) {
        displayedValues = null
        minValue = 0
        maxValue = labels.size - 1
        displayedValues = labels.toTypedArray()
        value = index
        wrapSelectorWheel = false
    }

    private fun NumberPicker.paintText(value: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) setTextColor(value)
        for (i in 0 until childCount) (getChildAt(i) as? EditText)?.setTextColor(value)
        invalidate()
    }
}
