/*
 * Shows a dialog with year, month and day wheels and reports the chosen date to a registered
 * listener when the submit button is pressed. Starting values come from the constructor or the
 * saved bundle and are put on the wheels in onCreateView. Value-change listeners copy each turn
 * into the year, month and day fields and cap the day wheel to the chosen month's length;
 * onSaveInstanceState stores those fields, and the button passes them on.
 */
package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import com.qualazo.android.sdk.R;
import com.qualazo.android.sdk.utils.log.BBTLog;

public class DatePickerDialogFragment extends DialogFragment {

    private OnDateSetListener dateListener;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private int year, month, day;


    public DatePickerDialogFragment(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
    }

    /** For the fragment manager when it restores the dialog; the values come from the saved state. */
    public DatePickerDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh dialog, so the constructor's values stand; otherwise the
        // values stored by onSaveInstanceState under the same keys replace them.
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("year");
            month = savedInstanceState.getInt("month");
            day = savedInstanceState.getInt("day");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content comes from calling onCreateView directly with no parent, so the wheels and
        // the button sit inside this AlertDialog.
        return new AlertDialog.Builder(requireActivity())
                .setView(onCreateView(getLayoutInflater(), null, savedInstanceState))
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ph_data_picker, container, false);
        yearPicker = view.findViewById(R.id.np_year);
        monthPicker = view.findViewById(R.id.np_month);
        dayPicker = view.findViewById(R.id.np_day);
        Button btn =  view.findViewById(R.id.submitBtn);

        yearPicker.setMaxValue(3000);
        yearPicker.setMinValue(1880);

        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);

        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);

        yearPicker.setValue(year);
        monthPicker.setValue(month);
        dayPicker.setValue(day);

        setupPicker(yearPicker);
        setupPicker(monthPicker);
        setupPicker(dayPicker);

        // Reports the fields rather than reading the wheels; a wheel that was never turned leaves
        // the constructor's or restored value in place.
        btn.setOnClickListener(v -> {
            if (dateListener != null) {
                dateListener.onDateSet(year, month, day);
            }
            dismiss();
        });

        return view;
    }

    public void setOnDateSetListener(OnDateSetListener l) {
        dateListener = l;
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    private void setupPicker(NumberPicker picker) {
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The wheel is told apart by view id; any wheel that is neither the year nor the
                // month wheel is taken as the day wheel.
                if (picker.getId() == R.id.np_year) {
                    year = newVal;
                } else if (picker.getId() == R.id.np_month) {
                    month = newVal;
                } else {
                    day = newVal;
                }
                // The day wheel beside the turned one (the dialog's copy of the view, not the
                // field's) ends at the last day of the chosen month.
                NumberPicker dayWheel = picker.getRootView().findViewById(R.id.np_day);
                Calendar calendar = Calendar.getInstance();
                // Calendar months start at zero, so month 2 becomes index 1. Day 1 is valid in
                // every month, and getActualMaximum then gives 28 or 29 for February.
                calendar.set(year, month - 1, 1);
                dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                // Lowering the maximum clamps the day wheel's value, so the field is re-read: day
                // 31 followed by a switch to month 4 leaves both the wheel and the field at 30.
                day = dayWheel.getValue();
                BBTLog.i("----number:" + newVal + ",=====" + yearPicker.getValue());
            }
        });
    }
}
