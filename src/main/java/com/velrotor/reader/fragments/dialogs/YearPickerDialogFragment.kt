/*
 * Lets the user choose a year, or an exact day through onDateSet, within a date range, and asks
 * the target KioskGridFragment to load provisionals for it when its archive is enabled. The range
 * comes from setDateRange before the first show and is kept in the instance state bundle, so
 * onCreateDialog can rebuild the NumberPicker after recreation. One calendar first yields the
 * picker bounds and is then reused by the positive button and by onDateSet to build the date
 * passed on.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class YearPickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Shared by the picker setup, the positive button and onDateSet; once onCreateDialog has run
     * it holds minDate until a button press changes it.
     */
    private val calendar: Calendar = Calendar.getInstance()

    private var dialog: AlertDialog? = null

    private var minDate: Date? = null
    private var maxDate: Date? = null
    private val minDateKey = "restore_min_date"
    private val maxDateKey = "restore_max_date"

    fun setDateRange(minDate: Date, maxDate: Date) {
        this.minDate = minDate
        this.maxDate = maxDate
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layoutInflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.x, null)
        val picker = view as NumberPicker

        // A saved state overrides whatever setDateRange set, so the range survives recreation.
        if (savedInstanceState != null) {
            minDate = savedInstanceState.getSerializable(minDateKey) as Date
            maxDate = savedInstanceState.getSerializable(maxDateKey) as Date
        }

        // The maximum year is applied before the minimum one
        calendar.timeZone = TimeZone.getTimeZone("Europe/Copenhagen")
        // maxDate!! and minDate!! throw unless setDateRange ran first or the saved state held both
        // dates.
        calendar.time = maxDate!!
        picker.maxValue = calendar.get(Calendar.YEAR)
        picker.value = calendar.get(Calendar.YEAR)
        calendar.time = minDate!!
        picker.minValue = calendar.get(Calendar.YEAR)

        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.I)
            .setView(picker)
            .setPositiveButton(
                R.string.u2
            ) { _, _ ->
                if (picker.value == calendar.get(Calendar.YEAR)) {
                    // calendar still holds minDate here, so choosing the minimum year keeps the
                    // exact minimum date, such as a mid-year start, instead of January 1 of that
                    // year, which would fall before the range.
                    calendar.time = minDate
                } else {
                    // Any other year starts from January 1 at midnight; the milliseconds field is
                    // not reset by this set call.
                    calendar.set(picker.value, Calendar.JANUARY, 1, 0, 0, 0)
                }
                val fragment = targetFragment
                if (fragment is KioskGridFragment) {
                    if (fragment.archiveEnabled) {
                        fragment.loadProvisionalsForDate(calendar, false)
                    }
                }
            }
            .setNegativeButton(
                R.string.H
            ) { _, _ -> }
            .create()

        return dialog as AlertDialog
    }

    override fun onDateSet(picker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // Only year, month and day change, and the time of day already in calendar stays, so the
        // check below compares full milliseconds against both bounds.
        calendar.set(year, month, dayOfMonth)
        if (maxDate!!.time < calendar.time.time || minDate!!.time > calendar.time.time) {
            // A day outside the range only shows a message and loads nothing.
            Toast.makeText(context, R.string.Q3, Toast.LENGTH_LONG).show()
        } else {
            val fragment = targetFragment
            if (fragment is KioskGridFragment) {
                if (fragment.archiveEnabled) {
                    fragment.loadProvisionalsForDate(calendar, true)
                    // The target's own calendar is moved to the picked day only when its archive
                    // is enabled, after the load was requested.
                    fragment.calendar.set(year, month, dayOfMonth)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(minDateKey, minDate)
        outState.putSerializable(maxDateKey, maxDate)
    }
}
