/*
 * Gson model of an image that compares by url alone.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Gson model of an image; two infos with the same url are the same image.
 */
public class ImageInfo {

    @SerializedName("url")
    public String url;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain ImageInfo.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(url, ((ImageInfo) o).url);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal urls give equal hashes and a null url hashes to 0, so infos
        // can serve as keys in hash sets and maps.
        return url != null ? url.hashCode() : 0;
    }
}
