/** Stand-in for okhttpfinal's OkHttpFinalConfiguration (okhttpfinal is not served): client settings given to OkHttpFinal.init. */
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Interceptor;

public class OkHttpFinalConfiguration {
    final List<Part> commonParams;
    final Headers commonHeaders;
    final long timeout;
    final List<Interceptor> interceptors;

    private OkHttpFinalConfiguration(Builder b) {
        commonParams = b.commonParams;
        commonHeaders = b.commonHeaders;
        timeout = b.timeout;
        interceptors = b.interceptors;
    }

    public static class Builder {
        private List<Part> commonParams = new ArrayList<>();
        private Headers commonHeaders = new Headers.Builder().build();
        private long timeout = 30000;
        private List<Interceptor> interceptors = new ArrayList<>();

        public Builder setCommenParams(List<Part> params) {
            commonParams = params;
            return this;
        }

        public Builder setCommenHeaders(Headers headers) {
            commonHeaders = headers;
            return this;
        }

        /** In milliseconds; used for connect, read and write. */
        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setInterceptors(List<Interceptor> interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        /**
         * The flag is ignored here and nothing is logged; in okhttpfinal it turns on the library's
         * debug logging.
         */
        public Builder setDebug(boolean debug) {
            return this;
        }

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
