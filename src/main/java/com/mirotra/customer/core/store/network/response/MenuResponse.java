package com.mirotra.customer.core.store.network.response;

import app.customer.android.lib.base.network.BaseResponse;
import app.store.filter2.StoreMenu;

/**
 * The payload is the store's menu for the asked date.
 */
public class MenuResponse extends BaseResponse<StoreMenu> {
}
