package com.mirotra.customer.core.common.network.errors;

/**
 * One detail entry of a server error, such as an item that ran out of stock. JsonUtils reads each
 * entry as the subclass its fields name.
 */
public class ErrorInfo {
}
