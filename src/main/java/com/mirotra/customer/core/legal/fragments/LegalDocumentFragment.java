/*
 * Shows a legal document in a WebView: newInstance packs the layout and the document args into the
 * fragment's arguments, initViews reads them back and loads the address, and onResume puts the
 * document's title on the activity. onResume uses the field that initViews sets, so it relies on
 * initViews having run first.
 */
package com.mirotra.customer.core.legal.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import app.shop.mobile.client.base.fragment.BaseFragment;

import com.mirotra.customer.R;
import com.mirotra.customer.core.auth.model.LegalDocumentArgs;

/**
 * Shows one legal document from its address, under its title.
 */
public class LegalDocumentFragment extends BaseFragment {

    private static final String ARG_DOCUMENT = "legal_document";

    private LegalDocumentArgs document;

    public static LegalDocumentFragment newInstance(LegalDocumentArgs document) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, R.layout.legal_f_document);
        // LegalDocumentArgs must implement Serializable for this to compile and to be read back in
        // initViews.
        args.putSerializable(ARG_DOCUMENT, document);
        LegalDocumentFragment fragment = new LegalDocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(@NonNull View view) {
        document = (LegalDocumentArgs) requireArguments().getSerializable(ARG_DOCUMENT);
        WebView webView = view.findViewById(R.id.legal_webView);
        // Links inside the document open in the same view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(document.url);
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(document.title);
    }
}
