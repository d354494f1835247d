/*
 * Gson model of one server error: a PosErrorCode, a message for the user, and a list of ErrorInfo
 * details decoded by JsonUtils.
 */
package com.mirotra.customer.core.common.network.errors;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One error reported by the server: its code, a message for the user and optional details.
 */
public class PosError {

    @SerializedName("code")
    public PosErrorCode code;

    @SerializedName("message")
    public String message;

    @SerializedName("infos")
    public List<ErrorInfo> infos;
}
