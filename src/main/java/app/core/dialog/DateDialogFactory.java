/*
 * A fragment that shows a label and a date picker, starting from the arguments newInstance stores.
 * On OK it builds the picked day and finds a listener in the parent fragment, a store menu
 * parent's presenter or the activity. It then pops itself off the parent manager's back stack and
 * delivers the date. Cancel only pops. Closing works by popping a back stack entry, so the panel
 * must be added as that entry.
 */
package app.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.R;

import java.util.Calendar;
import java.util.Date;

import app.store.menu.StoreMenuComponentProvider;

/**
 * A panel for picking a date, shown inside a screen. The chosen date goes to the parent fragment
 * or the activity when it is an OnDateSelectedListener, else to the presenter of a store menu
 * screen; then the panel closes.
 */
public class DateDialogFactory extends Fragment {

    private static final String ARG_DATE = "date";
    private static final String ARG_LABEL = "label";

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    /**
     * The picker starts at the given date, or today when it is null.
     */
    public static DateDialogFactory newInstance(Date date, String label) {
        Bundle args = new Bundle();
        // The date is stored as epoch millis. A null date becomes the time of this call, not the
        // time the panel is shown.
        args.putLong(ARG_DATE, date != null ? date.getTime() : System.currentTimeMillis());
        args.putString(ARG_LABEL, label);
        DateDialogFactory fragment = new DateDialogFactory();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_f_date_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        TextView label = view.findViewById(R.id.dateDialog_label);
        label.setText(args.getString(ARG_LABEL));

        DatePicker picker = view.findViewById(R.id.dateDialog_picker);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(args.getLong(ARG_DATE));
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The lower bound is the earlier of now and the start date, so a start date in the past
        // stays selectable. With a start of yesterday, yesterday becomes the minimum.
        picker.setMinDate(Math.min(System.currentTimeMillis(), calendar.getTimeInMillis()));

        view.findViewById(R.id.dateDialog_ok).setOnClickListener(v -> {
            Calendar chosen = Calendar.getInstance();
            // clear resets the time fields, so the delivered Date is midnight local time of the
            // picked day.
            chosen.clear();
            chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            // The listener is resolved before close pops the panel, while the parent and the
            // activity are still reachable from it.
            OnDateSelectedListener listener = findListener();
            close();
            if (listener != null) {
                listener.onDateSelected(chosen.getTime());
            }
        });
        view.findViewById(R.id.dateDialog_cancel).setOnClickListener(v -> close());
    }

    /**
     * Candidates are checked in this order, so a parent that is itself a listener wins over the
     * activity. When none fits this returns null and the picked date is dropped.
     */
    private OnDateSelectedListener findListener() {
        Fragment parent = getParentFragment();
        if (parent instanceof OnDateSelectedListener) {
            return (OnDateSelectedListener) parent;
        }
        if (parent instanceof StoreMenuComponentProvider) {
            return ((StoreMenuComponentProvider) parent).getPresenter();
        }
        if (getActivity() instanceof OnDateSelectedListener) {
            return (OnDateSelectedListener) getActivity();
        }
        return null;
    }

    private void close() {
        // The pop is skipped once the fragment is no longer added to its manager.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }
}
