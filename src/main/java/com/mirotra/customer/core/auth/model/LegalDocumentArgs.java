/*
 * Serializable, so it can be placed in a Bundle or Intent extra; both fields are public and
 * mutable.
 */
package com.mirotra.customer.core.auth.model;

import java.io.Serializable;

/**
 * Which legal document to show: its title and the address of its text.
 */
public class LegalDocumentArgs implements Serializable {
    public String title;
    public String url;
}
