/*
 * Wraps the tenant payload in the common BaseResponse envelope.
 */
package com.mirotra.customer.core.store.network.response;

import app.customer.android.lib.base.network.BaseResponse;

import com.mirotra.customer.core.store.network.model.Tenant;

public class TenantResponse extends BaseResponse<Tenant> {
}
