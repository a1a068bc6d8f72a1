/** Stand-in for okhttpfinal's OkHttpFinal (okhttpfinal is not served): holds the one shared OkHttp client and the common params/headers. */
package cn.finalteam.okhttpfinal;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpFinal {
    private static final OkHttpFinal INSTANCE = new OkHttpFinal();
    private OkHttpFinalConfiguration configuration;
    private OkHttpClient client;

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public synchronized void init(OkHttpFinalConfiguration configuration) {
        this.configuration = configuration;
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(configuration.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(configuration.timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(configuration.timeout, TimeUnit.MILLISECONDS);
        for (Interceptor i : configuration.interceptors) {
            b.addInterceptor(i);
        }
        client = b.build();
    }

    /** The shared client; built with default settings when init was never called. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            init(new OkHttpFinalConfiguration.Builder().build());
        }
        return client;
    }

    synchronized OkHttpFinalConfiguration getConfiguration() {
        getOkHttpClient();
        return configuration;
    }
}
