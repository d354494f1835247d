/*
 * A text view that lets the user pick a phone region and shows that region's calling code. Regions
 * come from libphonenumber, and each CallingCode works out its calling code and its display name
 * for the locale when it is constructed. A tap opens a dialog listing every supported region
 * sorted by name. A choice there updates the text and notifies the listener, while setCodeByCca2
 * updates the text without notifying.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows the picked country calling code ("+1 US"); a tap opens the list of all regions that
 * libphonenumber knows, sorted by name.
 */
public class CountryListPicker extends AppCompatTextView {

    /**
     * Null until a region is picked, either by code or from the list.
     */
    private CallingCode picked;
    private OnCodePickedListener onCodePickedListener;

    public interface OnCodePickedListener {
        void onCodePicked(CallingCode item);
    }

    /**
     * A region (ISO 3166 code such as "US") with its calling code and display name.
     */
    public static class CallingCode {
        public final String regionCode;
        public final int callingCode;
        public final String name;

        CallingCode(String regionCode) {
            this.regionCode = regionCode;
            this.callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
            // The name follows the device's default locale, so the list order changes with the
            // language.
            this.name = new Locale("", regionCode).getDisplayCountry();
        }

        @Override
        public String toString() {
            return name + " (+" + callingCode + ")";
        }
    }

    public CountryListPicker(Context context) {
        super(context);
        init();
    }

    public CountryListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountryListPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(v -> showList());
    }

    public void setOnCodePickedListener(OnCodePickedListener onCodePickedListener) {
        this.onCodePickedListener = onCodePickedListener;
    }

    /**
     * Picks the region by its two-letter code; an unknown code leaves the pick unchanged.
     */
    public void setCodeByCca2(String regionCode) {
        if (regionCode == null) {
            return;
        }
        // Upper-casing lets "us" match the upper-case region set. A null or unsupported code keeps
        // the current pick.
        String code = regionCode.toUpperCase(Locale.US);
        if (PhoneNumberUtil.getInstance().getSupportedRegions().contains(code)) {
            // Does not call the listener, unlike a pick from the list.
            setPicked(new CallingCode(code));
        }
    }

    public CallingCode getPickedCallingCode() {
        return picked;
    }

    private void setPicked(CallingCode code) {
        picked = code;
        // For region US with calling code 1, the text reads "+1 US".
        setText("+" + code.callingCode + " " + code.regionCode);
    }

    private void showList() {
        List<CallingCode> codes = new ArrayList<>();
        // A new list is built on each tap, so a change of locale shows in the next dialog.
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            codes.add(new CallingCode(region));
        }
        // Sorts by display name, ignoring case. The titles are built in the same order, so the
        // dialog's which index points at the matching entry in codes.
        Collections.sort(codes, (a, b) -> a.name.compareToIgnoreCase(b.name));
        CharSequence[] titles = new CharSequence[codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            titles[i] = codes.get(i).toString();
        }
        new AlertDialog.Builder(getContext())
                .setItems(titles, (dialog, which) -> {
                    setPicked(codes.get(which));
                    if (onCodePickedListener != null) {
                        onCodePickedListener.onCodePicked(picked);
                    }
                })
                .show();
    }
}
