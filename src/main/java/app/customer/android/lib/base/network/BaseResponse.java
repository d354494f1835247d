/*
 * Gson fills both fields from the response JSON. ApiCallback treats any non-empty errors list as a
 * failure, even when data is present.
 */
package app.customer.android.lib.base.network;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.errors.PosError;

import java.util.List;

/**
 * The server's envelope: the payload under "data", and the errors of a request that failed on the
 * server under "errors".
 */
public class BaseResponse<T> {

    @SerializedName("data")
    public T data;

    @SerializedName("errors")
    public List<PosError> errors;

    /**
     * A missing errors array and an empty one both count as no errors.
     */
    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }
}
