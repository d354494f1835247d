/*
 * An edit text with the phone input type whose formatting watcher is created by setRegion, so the
 * text is not formatted until that call. Each setRegion call swaps in one new watcher and feeds
 * the existing text back through it.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A phone number field that formats the number as it is typed, by the rules of its region.
 */
public class PhoneNumberEditText extends AppCompatEditText {

    private PhoneNumberFormattingTextWatcher formatter;

    public PhoneNumberEditText(Context context) {
        super(context);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Formats the number for the region (an ISO 3166 code such as "US") from now on and
     * reformats the text already entered.
     */
    public void setRegion(String regionCode) {
        if (formatter != null) {
            // Removing the old watcher keeps two regions from formatting the same text.
            removeTextChangedListener(formatter);
        }
        formatter = new PhoneNumberFormattingTextWatcher(regionCode);
        addTextChangedListener(formatter);
        CharSequence text = getText();
        if (text != null && text.length() > 0) {
            // Digits only, since the formatter stops for good once it sees typed separators.
            setText(text.toString().replaceAll("[^0-9+]", ""));
        }
    }
}
