package com.mirotra.customer.core.common.services;

import com.mirotra.customer.core.messages.network.dto.Message;
import com.mirotra.customer.core.messages.network.dto.MessagesRequest;

import rx.Single;

import java.util.List;

/**
 * The messages the server has sent to the signed-in customer.
 */
public interface NotificationService {

    /**
     * One page of messages, in the order the request asks for; empty when there are none.
     */
    Single<List<Message>> getMessages(MessagesRequest request);
}
