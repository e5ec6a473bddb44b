package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.time.LocalDate;

/**
 * Lets the user pick a date (a birthday): starts at the given date (18 years ago when none) and
 * reports the pick to the parent fragment or the activity, whichever implements
 * {@link OnDateSelectedListener}. Future dates can't be picked.
 */
public class DatePickerDialogFragment extends DialogFragment {
    private static final String KEY_DATE = "date";

    /** Gets the picked date. */
    public interface OnDateSelectedListener {
        void onDateSelected(LocalDate date);
    }

    private LocalDate date;

    public LocalDate getInitialDate() {
        return date;
    }

    public void setInitialDate(LocalDate date) {
        this.date = date;
    }

    public LocalDate getSelectedDate() {
        return date;
    }

    public void setSelectedDate(LocalDate date) {
        this.date = date;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_DATE) != null) {
            date = (LocalDate) savedInstanceState.getSerializable(KEY_DATE);
        }
        LocalDate start = date != null ? date : LocalDate.now().minusYears(18);
        DatePickerDialog dialog = new DatePickerDialog(requireContext(),
                (view, year, month, dayOfMonth) -> deliver(LocalDate.of(year, month + 1, dayOfMonth)),
                start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (date != null) outState.putSerializable(KEY_DATE, date);
    }

    private void deliver(LocalDate picked) {
        date = picked;
        Fragment parent = getParentFragment();
        if (parent instanceof OnDateSelectedListener) {
            ((OnDateSelectedListener) parent).onDateSelected(picked);
        } else if (getActivity() instanceof OnDateSelectedListener) {
            ((OnDateSelectedListener) getActivity()).onDateSelected(picked);
        }
    }
}
