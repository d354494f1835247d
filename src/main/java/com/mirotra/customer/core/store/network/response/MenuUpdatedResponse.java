package com.mirotra.customer.core.store.network.response;

import app.customer.android.lib.base.network.BaseResponse;

import java.util.Date;

/**
 * The payload is the time the store's menu last changed.
 */
public class MenuUpdatedResponse extends BaseResponse<Date> {
}
