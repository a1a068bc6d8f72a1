/** Stand-in for okhttpfinal's RequestParams (okhttpfinal is not served): the parameters of one request, in insertion order. */
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<Part> formParams = new ArrayList<>();
    private final HttpCycleContext cycleContext;

    public RequestParams(HttpCycleContext cycleContext) {
        this.cycleContext = cycleContext;
    }

    /** A null value is kept as "" so that what is signed is what is sent. */
    public void addFormDataPart(String key, String value) {
        formParams.add(new Part(key, value == null ? "" : value));
    }

    public void addFormDataPart(String key, int value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public List<Part> getFormParams() {
        return formParams;
    }

    public HttpCycleContext getHttpCycleContext() {
        return cycleContext;
    }
}
