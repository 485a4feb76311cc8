/*
 * onCreateDialog opens the picker on maxDate, or on the current day in the Copenhagen time zone,
 * with the picker bounded by minDate and maxDate. When a day is picked, onDateSet builds that day
 * in the same zone and passes it on only when the target is a KioskGridFragment with
 * archiveEnabled; otherwise the pick is dropped.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Date picker bounded by the range given to setDateRange (call it before the dialog is first shown;
 * afterwards the range comes back from the saved state). The picked day is loaded by the target
 * KioskGridFragment.
 */
class DatePickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var minDate: Date? = null
    private var maxDate: Date? = null
    private val minDateKey = "restore_min_date"
    private val maxDateKey = "restore_max_date"

    fun setDateRange(minDate: Date?, maxDate: Date?) {
        this.minDate = minDate
        this.maxDate = maxDate
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null) {
            // After recreation the new instance's fields are null, so the values saved by
            // onSaveInstanceState are the only source of the range.
            minDate = savedInstanceState.getSerializable(minDateKey) as Date?
            maxDate = savedInstanceState.getSerializable(maxDateKey) as Date?
        }
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"))
        maxDate?.let { calendar.time = it }
        val dialog = DatePickerDialog(
            requireContext(), this,
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        )
        // DatePicker takes its bounds in epoch milliseconds, hence Date.time; a null bound leaves
        // that side open.
        minDate?.let { dialog.datePicker.minDate = it.time }
        maxDate?.let { dialog.datePicker.maxDate = it.time }
        return dialog
    }

    override fun onDateSet(picker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"))
        // Hour, minute and second become zero, but milliseconds are kept from the current time,
        // because this set() overload leaves MILLISECOND unchanged.
        calendar.set(year, month, dayOfMonth, 0, 0, 0)
        val fragment = targetFragment
        if (fragment is KioskGridFragment && fragment.archiveEnabled) {
            // The day is loaded first, then the fragment's own calendar is moved; month is
            // zero-based, as DatePicker delivers it and Calendar expects, so the first month
            // arrives as 0.
            fragment.loadProvisionalsForDate(calendar, true)
            fragment.calendar.set(year, month, dayOfMonth)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(minDateKey, minDate)
        outState.putSerializable(maxDateKey, maxDate)
    }
}
