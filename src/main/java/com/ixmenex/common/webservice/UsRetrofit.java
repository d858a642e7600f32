package com.ixmenex.common.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Uid;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app.
 *
 * <p>Wire conventions with the back end: an unsuccessful answer carries its message as plain text in the
 * body; an outdated app version (header CD_VERSION) is answered with HTTP 426 and the JSON body
 * {"UPDATE_URL": "..."}, which the client turns into a {@link NeedUpdateException} inside
 * {@code Call.execute()}.
 */
public class UsRetrofit {
    /** The status the back end answers when the app must be updated first. */
    public static final int HTTP_UPGRADE_REQUIRED = 426;

    /** Java system property: when set (e.g. "http://127.0.0.1:8070/") it replaces scheme, host and port of every request. */
    public static final String PROPERTY_SERVER = "wivis.server";

    /**
     * The converter's Gson. A raw {@code Info_TransProducts} (DefRest.FACT_DELIVERY_INSP.postTrans) reads its
     * PRODUCTS as {@code Uid<Info_Remark>}, the per-UID remarks its caller casts them to.
     */
    static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getType() != Info_TransProducts.class) return null;
            return (TypeAdapter<T>) gson.getAdapter(TypeToken.getParameterized(Info_TransProducts.class,
                    TypeToken.getParameterized(Uid.class, Info_Remark.class).getType()));
        }
    }).create();

    /**
     * Returns url with scheme, host and port replaced by those of the system property {@code wivis.server}
     * when it is set; otherwise (or when either is not an http(s) URL) url unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(PROPERTY_SERVER);
        if (url == null || server == null || server.trim().isEmpty()) return url;
        HttpUrl u = HttpUrl.parse(url);
        HttpUrl s = HttpUrl.parse(server.trim());
        if (u == null || s == null) return url;
        return u.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build().toString();
    }

    /**
     * Returns the Retrofit service of {@code spec.getServiceClass()} on {@code spec.getUrl()}. Every request
     * gets the headers of {@code spec.requestBuild} and is sent to {@link #serverUrl}; an HTTP 426 answer
     * raises {@link NeedUpdateException} from the call.
     */
    @SuppressWarnings("unchecked")
    public static <T> T build(AbstServiceSpec spec, int connectSeconds, int readSeconds) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectSeconds, TimeUnit.SECONDS)
                .readTimeout(readSeconds, TimeUnit.SECONDS)
                .writeTimeout(readSeconds, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request.Builder builder = original.newBuilder();
                    spec.requestBuild(builder);
                    builder.url(HttpUrl.get(serverUrl(original.url().toString())));
                    okhttp3.Response response = chain.proceed(builder.build());
                    if (response.code() == HTTP_UPGRADE_REQUIRED) {
                        String body = response.body() == null ? "" : response.body().string();
                        response.close();
                        throw new NeedUpdateException(readUpdateUrl(body));
                    }
                    return response;
                })
                .build();
        return (T) new Retrofit.Builder()
                .baseUrl(spec.getUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build()
                .create(spec.getServiceClass());
    }

    private static String readUpdateUrl(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? DefRest.getString(e, "UPDATE_URL") : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** An unsuccessful HTTP answer; the message is the text the server sent (or the HTTP status line). */
    public static class ResponseException extends IOException {
        public ResponseException(Response<?> response) {
            super(errorText(response));
        }

        private static String errorText(Response<?> response) {
            try {
                String text = response.errorBody() == null ? null : response.errorBody().string();
                if (text != null && !text.trim().isEmpty()) return text;
            } catch (IOException ignored) {
                // the status line is used instead
            }
            return response.code() + " " + response.message();
        }
    }

    /** The server refused the app's version; {@link #getUpdateUrl()} is where the new APK is. */
    public static class NeedUpdateException extends IOException {
        private final String updateUrl;

        public NeedUpdateException(String updateUrl) {
            super("Update needed: " + updateUrl);
            this.updateUrl = updateUrl;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }
    }
}
