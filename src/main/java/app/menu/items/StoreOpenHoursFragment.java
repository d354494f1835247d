/*
 * Lists a store's opening hours for each weekday, starting from the locale's first day of the
 * week, with an open or closed icon on each row. When the parent StoreMenuSource's load() delivers
 * the store, bindOpenHours prepares the general hours and the per-service hours by merging them,
 * splitting them per day and grouping them by weekday. For each day it then adds a header through
 * addDayHeader and the rows through addDayHours. A day gets one row for the general hours plus one
 * row for each delivery mode that has its own hours that day. A hint follows when the device's
 * time zone offset differs from the store's, and a load error switches the screen to the error
 * state.
 */
package app.menu.items;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.fragment.BaseFragment2;
import app.core.util.StoreFormatter;
import app.core.util.ContentStateController;
import app.core.error.ErrorMessages;
import app.order.modifier.StoreMenuSource;

import androidx.collection.SparseArrayCompat;
import rx.android.schedulers.AndroidSchedulers;

import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.store.network.model.OpenHours;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rx.schedulers.Schedulers;

public class StoreOpenHoursFragment extends BaseFragment2 {
    private static final String TAG = "StoreOpenHoursFragment";

    private TextView errorLabel;
    private ContentStateController stateLayout;

    private StoreMenuSource getParentHost() {
        return (StoreMenuSource)getParentFragment();
    }

    /**
     * Inflates the row against the parent for layout params without attaching it, then appends it;
     * a null serviceType leaves the service label empty.
     */
    private void addHoursRow(LinearLayout layout, LayoutInflater inflater, List<OpenHours> hours, boolean isOpen, String serviceType) {
        View v = inflater.inflate(R.layout.store_li_hours, layout, false);
        TextView timeView = v.findViewById(android.R.id.title);
        ImageView openStatusView = v.findViewById(R.id.open_status);
        openStatusView.setImageResource(isOpen ? R.drawable.ic_status_open : R.drawable.ic_status_closed);
        timeView.setText(StoreFormatter.formatOpeningHours(hours));
        TextView serviceTextView = v.findViewById(R.id.service_type);
        serviceTextView.setText(serviceType);
        layout.addView(v);
    }

    /**
     * The subtitle is set only on today's header, so other days keep the layout's subtitle text.
     */
    private void addDayHeader(LinearLayout layout, LayoutInflater inflater, boolean today, String day) {
        View vv = inflater.inflate(R.layout.common_li_title_detail_header, layout, false);
        TextView dayView = vv.findViewById(android.R.id.title);
        dayView.setText(day);
        if (today) {
            TextView todayView = vv.findViewById(R.id.subtitle);
            todayView.setText(R.string.today);
        }
        layout.addView(vv);
    }

    /**
     * day is a Calendar weekday number from 1 to 7, the same key used in weekStandardHours and in
     * each inner array of weekHoursByService.
     */
    private void addDayHours(LinearLayout layout, LayoutInflater inflater,
                             int day,
                             TimeZone timeZone, SparseArrayCompat<List<OpenHours>> weekStandardHours, SparseArrayCompat<SparseArrayCompat<List<OpenHours>>> weekHoursByService) {
        // This first pass only decides whether any delivery mode has hours on this day. If one
        // does, the general row is labelled with the store_opened_tab text so it stands apart from
        // the service rows below it; otherwise the general row has no label.
        boolean hasOtherServicesHours = false;
        Order2.DeliveryMode[] services = Order2.DeliveryMode.values();
        int size = services.length;
        for (int i = 0; i < size; i++) {
            SparseArrayCompat<List<OpenHours>> serviceHoursInfo = weekHoursByService.get(services[i].id);
            List<OpenHours> serviceShortHours = (serviceHoursInfo != null) ? serviceHoursInfo.get(day) : null;
            if (serviceShortHours != null && !serviceShortHours.isEmpty()) {
                hasOtherServicesHours = true;
                break;
            }
        }
        // One timestamp is shared by all rows of the day, so every open state is judged at the
        // same instant, in the store's time zone.
        Date currentTime = new Date();
        List<OpenHours> mainHours = weekStandardHours.get(day);
        String serviceType = (hasOtherServicesHours) ? getResources().getString(R.string.store_opened_tab) : null;
        boolean isOpen = StoreFormatter.isNowWithinSlots(currentTime, timeZone, mainHours, true, null);
        addHoursRow(layout, inflater, mainHours, isOpen, serviceType);

        services = Order2.DeliveryMode.values();
        size = services.length;
        // Service rows follow in DeliveryMode declaration order, one for each mode with non-empty
        // hours that day; a mode without its own hours adds no row.
        for (int i = 0; i < size; i++) {
            SparseArrayCompat<List<OpenHours>> serviceHoursInfo = weekHoursByService.get(services[i].id);
            List<OpenHours> serviceShortHours = (serviceHoursInfo != null) ? serviceHoursInfo.get(day) : null;
            if (serviceShortHours != null && !serviceShortHours.isEmpty()) {
                serviceType = getResources().getString(services[i].nameRes);
                isOpen = StoreFormatter.isNowWithinSlots(currentTime, timeZone, serviceShortHours, true, null);
                addHoursRow(layout, inflater, serviceShortHours, isOpen, serviceType);
            }
        }
    }

    public static StoreOpenHoursFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.restaurants_f_open_hours);
        StoreOpenHoursFragment fragment = new StoreOpenHoursFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindOpenHours(View view, StoreDetails s) {
        LinearLayout daysLayout = view.findViewById(R.id.content_ui);
        LayoutInflater f = getActivity().getLayoutInflater();

        // getWeekdays is indexed by the Calendar weekday constants and has an empty entry at index
        // 0, so the real days are indexes 1 to 7 and size() is 8.
        List<String> dayNames = Arrays.asList(new DateFormatSymbols().getWeekdays()); // day names array
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        int firstDay = calendar.getFirstDayOfWeek();
        // sort OpenHours into sparsearray by weekday
        SparseArrayCompat<List<OpenHours>> weekStandardHours = StoreFormatter.groupByDay(StoreFormatter.splitIntervalsByDay(StoreFormatter.mergeIntervals(s.openHours)));
        //sort OpenHours by service type
        SparseArrayCompat<List<OpenHours>> weekShortHoursByService = new SparseArrayCompat<>();
        List<OpenHours> openHours = s.openHoursByServiceType;
        if (openHours != null) {
            // Entries without a service type are dropped; the rest are bucketed by the mode's id,
            // so several entries for one mode end up in one list.
            for (OpenHours osh : openHours) {
                if (osh.serviceType == null)
                    continue;

                List<OpenHours> ohs = weekShortHoursByService.get(osh.serviceType.id);

                if (ohs == null) {
                    ohs = new ArrayList<>();
                    weekShortHoursByService.put(osh.serviceType.id, ohs);
                }
                ohs.add(osh);
            }
        }
        //sort OpenHours by service type and day
        SparseArrayCompat<SparseArrayCompat<List<OpenHours>>> weekHoursByService = new SparseArrayCompat<>();
        // Each service's list goes through the same merge, split and group steps as the general
        // hours, giving service id to weekday to hours.
        for (int i = 0; i < weekShortHoursByService.size(); i++) {
            weekHoursByService.put(weekShortHoursByService.keyAt(i),
                    StoreFormatter.groupByDay(StoreFormatter.splitIntervalsByDay(StoreFormatter.mergeIntervals(weekShortHoursByService.valueAt(i)))));
        }
        //build view
        for (int i = firstDay; i < dayNames.size(); i++) {
            addDayHeader(daysLayout, f, i == today, dayNames.get(i));
            addDayHours(daysLayout, f, i,
                    s.getTimeZone(), weekStandardHours, weekHoursByService);
        }
        for (int i = 1; i < firstDay; i++) {
            addDayHeader(daysLayout, f, i == today, dayNames.get(i));
            addDayHours(daysLayout, f, i,
                    s.getTimeZone(), weekStandardHours, weekHoursByService);
        }

        // getRawOffset leaves out daylight saving, so only the standard offsets are compared and
        // two zones with the same standard offset show no hint.
        if (TimeZone.getDefault().getRawOffset() != s.getTimeZone().getRawOffset()) {
            TextView tvDisclaimer = new TextView(getContext());
            int padding = getResources().getDimensionPixelOffset(R.dimen.padding_small);
            tvDisclaimer.setTextAppearance(getContext(), R.style.TextAppearance_Default_Light_XXSmall);
            tvDisclaimer.setText(R.string.timezone_not_same_hint);
            tvDisclaimer.setPadding(0, padding, 0, 0);
            daysLayout.addView(tvDisclaimer);
        }

        stateLayout.showContent();
    }


    @Override
    protected void initViews(View view) {
        errorLabel = findView(R.id.error_label);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateLayout = new ContentStateController.ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        // Loading runs on the computation scheduler and binding runs on the main thread, because
        // bindOpenHours inflates and adds views.
        addSubscription(getParentHost().load()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(x -> bindOpenHours(view, x), e -> {
                    e.printStackTrace();
                    errorLabel.setText(ErrorMessages.fromThrowable(e, this).getMessage());
                    stateLayout.showError();
                }));
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }
}
