/** Stand-in for okhttpfinal's JsonHttpRequestCallback (okhttpfinal is not served): the callbacks of one request, all run on the main thread. */
package cn.finalteam.okhttpfinal;

import com.alibaba.fastjson.JSONObject;

public class JsonHttpRequestCallback {
    public void onStart() {
    }

    protected void onSuccess(JSONObject jsonObject) {
    }

    public void onFailure(int errorCode, String msg) {
    }

    public void onFinish() {
    }
}
