/*
 * Gson data object for one message. JSON keys map to fields through SerializedName, and the id key
 * is what getId returns. The three Date fields follow the Gson date format in use.
 */
package com.mirotra.customer.core.messages.network.dto;

import app.core.model.Identifiable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Message implements Identifiable {

    @SerializedName("id")
    public String messageId;

    @SerializedName("type")
    public MessageType type;

    @SerializedName("subject")
    public String subject;

    @SerializedName("text")
    public String text;

    @SerializedName("sendAt")
    public Date sendAt;

    @SerializedName("created")
    public Date created;

    @SerializedName("sent")
    public Date sent;

    @Override
    public String getId() {
        return messageId;
    }

}
