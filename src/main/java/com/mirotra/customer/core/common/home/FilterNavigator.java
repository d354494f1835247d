/*
 * Holds one StoreFilter for the whole process and drives its editing. showFilter shows the rows of
 * a FilterGroup in a dialog, writes each tap straight into the group's filter and rebuilds the
 * rows. It keeps a JSON copy so Cancel can restore the old state, while Apply and Reset report
 * through a callback. openSearch and showHomeScreen move the host fragment to other screens.
 */
package com.mirotra.customer.core.common.home;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.store.contract.StoreFilterContract;
import app.store.filter.FilterItem;
import app.store.filter.StoreFilterProvider;
import app.store.filter2.AbstractStoreFilter;
import app.store.filter2.StoreFilter;
import app.store.filter2.group.FilterGroup;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.search.fragments.SearchFragment;

import java.util.List;

import rx.functions.Action0;

/**
 * Keeps the store filter that the store screens share, and leads from them to the filter menu
 * and to the search screen.
 */
public class FilterNavigator {

    /**
     * The host activity: shows the stores list home screen.
     */
    public interface FilterListener {
        void showHomeScreen();
    }

    /**
     * Static, so every FilterNavigator and screen sees the same filter; it is created lazily and
     * replaced wholesale by setStoreFilter.
     */
    private static StoreFilter storeFilter;

    private final Fragment host;
    /**
     * Builds menu rows from a filter and writes a tapped row back into it.
     */
    private final StoreFilterContract.FilterBuilder filterBuilder = new StoreFilterProvider();

    public FilterNavigator(Fragment host) {
        this.host = host;
    }

    /**
     * Never returns null: a null field, at first use or after setStoreFilter(null), gets a fresh
     * StoreFilter.
     */
    public static StoreFilter getStoreFilter() {
        if (storeFilter == null) {
            storeFilter = new StoreFilter();
        }
        return storeFilter;
    }

    public static void setStoreFilter(StoreFilter filter) {
        storeFilter = filter;
    }

    public FilterGroup buildGroup(AbstractStoreFilter filter) {
        return new FilterGroup(filter, filterBuilder.buildFilters(filter));
    }

    /**
     * Opens the search screen over the host; its result comes back to the host's
     * onActivityResult.
     */
    public void openSearch(AbstractStoreFilter filter) {
        // Uses the parent's manager so search takes the host's place in fragmentContainer; the
        // back stack entry lets Back return here.
        host.getParentFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.fragmentContainer, SearchFragment.newInstance(filter), "search")
                .addToBackStack("search")
                .commitAllowingStateLoss();
    }

    public void showHomeScreen() {
        // Does nothing when the host is detached or its activity does not implement
        // FilterListener.
        if (host.getActivity() instanceof FilterListener) {
            ((FilterListener) host.getActivity()).showHomeScreen();
        }
    }

    /**
     * Shows the menu rows of the group; each tap is written into the group's filter and the rows
     * are rebuilt from it. Apply hands the changed filter on through onApply; cancel puts the
     * filter back as it was.
     */
    public AlertDialog showFilter(FilterGroup group, Action0 onApply) {
        Context context = host.getContext();
        // Deep copy through a Gson round trip, so later taps on group.filter leave it untouched;
        // it is read back as StoreFilter whatever the filter's concrete type.
        StoreFilter before = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(group.filter), StoreFilter.class);
        ListView listView = new ListView(context);
        FilterMenuAdapter adapter = new FilterMenuAdapter(context, group.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Reads the adapter's current list, which replaces group.items after the first tap.
            FilterItem item = adapter.items.get(position);
            // Headers are disabled in the adapter too; this check keeps a header position from
            // ever reaching applyFilter.
            if (item.header) {
                return;
            }
            // A setting row opens the distance prompt; the rows are rebuilt only after OK there.
            if (item.setting) {
                askDistance(group.filter, () -> adapter.setItems(filterBuilder.buildFilters(group.filter)));
                return;
            }
            // Applied at once rather than held until Apply; Cancel restores the snapshot.
            filterBuilder.applyFilter(group.filter, item);
            adapter.setItems(filterBuilder.buildFilters(group.filter));
        });
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.filter_title)
                .setView(listView)
                .setPositiveButton(R.string.filter_apply, (d, which) -> onApply.call())
                .setNeutralButton(R.string.filter_reset, (d, which) -> {
                    // Reset clears the live filter and then applies it, just as the Apply button
                    // does.
                    group.filter.reset();
                    onApply.call();
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> restore(group.filter, before))
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Writes the snapshot's conditions, sortings, distance and opening-time flag back onto the
     * same filter object rather than replacing it, so anything holding that object sees the
     * restored state.
     */
    private static void restore(AbstractStoreFilter filter, StoreFilter before) {
        filter.setConditions(before.getConditions());
        filter.setSortings(before.getSortings());
        filter.setDistance(before.getDistance());
        filter.setOpeningTimeEnabled(before.isOpeningTimeEnabled());
    }

    private void askDistance(AbstractStoreFilter filter, Action0 onSet) {
        Context context = host.getContext();
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.store_filter_distance_hint);
        // An unlimited filter starts with an empty field showing the hint; otherwise the field is
        // prefilled, e.g. distance 5 shows 5.
        if (!filter.isUnlimitedDistance()) {
            input.setText(String.valueOf(filter.getDistance()));
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.store_filter_selector_distance)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // Trimmed so a field of spaces also means no limit; a number beyond int range
                    // makes Integer.parseInt throw NumberFormatException.
                    String text = input.getText().toString().trim();
                    // An empty field means no limit.
                    filter.setDistance(text.isEmpty() ? AbstractStoreFilter.MAX_DISTANCE : Integer.parseInt(text));
                    // Runs after OK only; Cancel leaves the filter and the rows as they were.
                    onSet.call();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Headers are plain bold rows; every other row is checked as the filter says.
     */
    private static class FilterMenuAdapter extends BaseAdapter {
        private final Context context;
        private List<FilterItem> items;

        FilterMenuAdapter(Context context, List<FilterItem> items) {
            this.context = context;
            this.items = items;
        }

        void setItems(List<FilterItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FilterItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, header and checked row, so ListView only hands back a convertView of
            // the same kind; getItemViewType returns 0 or 1 to match.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).header ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return !items.get(position).header;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterItem item = items.get(position);
            String text = item.label != null ? item.label : context.getString(item.nameRes);
            if (item.header) {
                // A CheckedTextView is also a TextView, so this check alone would accept a checked
                // row; the separate view types keep ListView from passing one here.
                TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                // Double left and top padding sets headers apart: if padding_small were 8px, that
                // gives 16px left and top and 8px right and bottom.
                header.setPadding(padding * 2, padding * 2, padding, padding);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setTextColor(context.getResources().getColor(R.color.primary));
                header.setText(text);
                return header;
            }
            CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                    : (CheckedTextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false);
            row.setText(text);
            row.setChecked(item.checked);
            return row;
        }
    }
}
