/*
 * getRetrofit lazily builds one OkHttp client, with 30-second connect and read timeouts, and one
 * Retrofit instance. getStoresApi and getService lazily create their service proxies from it. All
 * three are synchronized on the class, so concurrent first calls build only one instance. The base
 * URL is read only at that first build, so a later change to app.api.url or to the country's
 * UrlConfig does not reach the existing client.
 */
package app.customer.android.lib.core.api;

import android.os.Handler;
import android.os.Looper;

import app.buildconfig.BuildConfig;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.component.urls.UrlConfig;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.OrdersApi;
import com.mirotra.customer.core.store.network.StoresApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client once. The server address is the country setup's UrlConfig (BuildConfig
 * when the app is not running); the system properties app.api.url and app.image.url point the
 * API and the images elsewhere, and app.legal.url the legal documents. Callbacks of enqueued calls
 * run on the main thread.
 */
public class ApiClient {

    public static final String API_URL_PROPERTY = "app.api.url";
    public static final String IMAGE_URL_PROPERTY = "app.image.url";
    public static final String LEGAL_URL_PROPERTY = "app.legal.url";

    private static final int TIMEOUT_SECONDS = 30;

    /**
     * These are built on first use and kept for the life of the process.
     */
    private static Retrofit retrofit;
    private static StoresApi storesApi;
    private static OrdersApi ordersApi;

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(withTrailingSlash(getApiUrl()))
                    .client(client)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create(JsonUtils.getGson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static synchronized StoresApi getStoresApi() {
        if (storesApi == null) {
            storesApi = getRetrofit().create(StoresApi.class);
        }
        return storesApi;
    }

    public static synchronized OrdersApi getService() {
        if (ordersApi == null) {
            ordersApi = getRetrofit().create(OrdersApi.class);
        }
        return ordersApi;
    }

    public static String getApiUrl() {
        // Precedence is a non-empty system property first, then the country's UrlConfig, then
        // BuildConfig.API_URL; an empty property counts as unset.
        String url = System.getProperty(API_URL_PROPERTY);
        if (url != null && !url.isEmpty()) {
            return url;
        }
        UrlConfig config = getUrlConfig();
        return config != null ? config.getApiUrl() : BuildConfig.API_URL;
    }

    public static String getImageUrl() {
        String url = System.getProperty(IMAGE_URL_PROPERTY);
        if (url != null && !url.isEmpty()) {
            return url;
        }
        // The same precedence as getApiUrl, ending at BuildConfig.IMAGE_API_URL.
        UrlConfig config = getUrlConfig();
        return config != null ? config.getImageUrl() : BuildConfig.IMAGE_API_URL;
    }

    /**
     * A legal document's address: with app.legal.url set, its path under that address instead of
     * the server that the URL config names.
     */
    public static String getLegalUrl(String url) {
        String base = System.getProperty(LEGAL_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        return withTrailingSlash(base) + url.replaceFirst("^[a-z]+://[^/]*/?", "");
    }

    private static UrlConfig getUrlConfig() {
        // With no Application instance there is no UrlConfig, which sends the getters to
        // BuildConfig.
        return Application.getInstance() != null ? Application.getComponent().getUrlConfig() : null;
    }

    /**
     * Retrofit resolves the relative endpoint paths against the base URL, which must end in "/".
     */
    private static String withTrailingSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
