/*
 * Builds the legal menu: initViews reads the document addresses from the app component's UrlConfig
 * and adds one inflated row per non-empty address, in a fixed order. A tap passes the row's title
 * and the address, run through ApiClient.getLegalUrl, to the hosting LegalInformationActivity,
 * which shows the document; onResume puts the list's own title back on the activity.
 */
package com.mirotra.customer.core.legal.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.customer.android.lib.core.api.ApiClient;
import app.shop.mobile.client.base.fragment.BaseFragment;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.component.urls.UrlConfig;
import com.mirotra.customer.core.legal.activity.LegalInformationActivity;

/**
 * One row for each legal document that the country setup has a link for; a tap opens it.
 */
public class LegalListFragment extends BaseFragment {

    public static LegalListFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, R.layout.legal_f_list);
        LegalListFragment fragment = new LegalListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(@NonNull View view) {
        UrlConfig urls = Application.getComponent().getUrlConfig();
        ViewGroup list = view.findViewById(R.id.legal_list);
        addRow(list, R.string.legal_user_license, urls.getUserLicenseUrl());
        addRow(list, R.string.legal_software_license, urls.getSoftwareLicenseUrl());
        addRow(list, R.string.legal_privacy, urls.getPrivacyUrl());
        addRow(list, R.string.legal_general_terms, urls.getGeneralTermsUrl());
        addRow(list, R.string.legal_purchase_terms, urls.getPurchaseTermsUrl());
    }

    private void addRow(ViewGroup list, int titleId, String url) {
        // Null and empty addresses both count as missing, so that document simply gets no row.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Inflated with attachToRoot false so the row gets the list's layout params but is added
        // only after its text and listener are set.
        TextView row = (TextView) LayoutInflater.from(list.getContext()).inflate(R.layout.legal_row, list, false);
        row.setText(titleId);
        // The cast requires the host to be LegalInformationActivity; any other host throws
        // ClassCastException on tap.
        row.setOnClickListener(v -> ((LegalInformationActivity) requireActivity()).showDocument(titleId, ApiClient.getLegalUrl(url)));
        list.addView(row);
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.legal_information);
    }
}
