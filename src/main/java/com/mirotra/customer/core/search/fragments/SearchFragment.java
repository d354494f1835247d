/*
 * Shows a search field over a copy of the stores filter it was given. newInstance stores the
 * filter as JSON in the arguments and onCreate reads it back as a StoreFilter, so this fragment
 * edits its own object and never the caller's. The text box starts with the filter's current name
 * condition. Submitting by keyboard action, Enter or the button replaces that condition with the
 * trimmed query and passes the filter to the host activity, which must implement
 * Navigation.Navigator.
 */
package com.mirotra.customer.core.search.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.shop.mobile.client.base.fragment.BaseFragment;
import app.store.filter2.AbstractStoreFilter;
import app.store.filter2.FilterSelector;
import app.store.filter2.StoreFilter;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.search.navigation.Navigation;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.StringFilter;

/**
 * Searches stores by name: the typed text becomes the name condition of a copy of the current
 * filter, which goes back to the screen below.
 */
public class SearchFragment extends BaseFragment {
    private static final String TAG = "SearchFragment";
    private static final String ARG_FILTER = "filter";

    private EditText queryInput;
    private StoreFilter filter;

    public static SearchFragment newInstance(AbstractStoreFilter filter) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, R.layout.search_f);
        // The filter is kept as a string in the arguments Bundle, and onCreate always reads it
        // back as StoreFilter, whatever AbstractStoreFilter subtype was passed in.
        args.putString(ARG_FILTER, JsonUtils.getGson().toJson(filter));
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments() != null ? getArguments().getString(ARG_FILTER) : null;
        // Missing arguments, or JSON that parses to null, fall back to an empty StoreFilter, so
        // filter is never null once onCreate has run.
        filter = json != null ? JsonUtils.getGson().fromJson(json, StoreFilter.class) : null;
        if (filter == null) {
            filter = new StoreFilter();
        }
    }

    @Override
    protected void initViews(View view) {
        Toolbar toolbar = findView(R.id.search_toolbar);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> navigator().navigateBack());
        queryInput = findView(R.id.search_input);
        FilterCondition current = filter.findConditionBySelector(FilterSelector.NAME);
        // String.valueOf covers a value that is not a String; with no name condition the field
        // starts empty.
        if (current != null && current.value != null) {
            queryInput.setText(String.valueOf(current.value));
        }
        queryInput.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the IME search action or an Enter key event; any other action returns false,
            // so the system handles it as usual.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                submit();
                return true;
            }
            return false;
        });
        setClickListener(R.id.search_button, v -> submit());
        showKeyboard(queryInput);
    }

    private Navigation.Navigator navigator() {
        // The host activity is cast directly, so one that does not implement Navigation.Navigator
        // throws ClassCastException here, and before attach or after detach getActivity gives
        // null.
        return (Navigation.Navigator) getActivity();
    }

    private void submit() {
        String query = queryInput.getText().toString().trim();
        // Removing first means a repeated search replaces the name condition instead of stacking a
        // second one, and an empty query just clears it.
        filter.removeConditions(FilterSelector.NAME.selectorValue);
        if (!TextUtils.isEmpty(query)) {
            filter.addCondition(new StringFilter(query, FilterSelector.NAME.selectorValue,
                    FilterCondition.Operator.CONTAINS, FilterCondition.Relation.AND, query));
        }
        // The keyboard is hidden before the result is passed on and the screen may be left.
        hideKeyboard();
        navigator().returnSearchResult(filter);
    }

    /**
     * Back leaves the search: the screen below comes back as it was.
     */
    @Override
    public boolean handleBackPressed() {
        // Pops the top entry of the parent's back stack at once and returns false when there was
        // nothing to pop.
        return getParentFragmentManager().popBackStackImmediate();
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }
}
