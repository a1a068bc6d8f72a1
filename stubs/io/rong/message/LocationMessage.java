/** Stand-in for RongCloud IMLib's LocationMessage (not served): a location message ("RC:LBSMsg"); only its extra is kept. */
package io.rong.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {

    public LocationMessage(JSONObject json) {
        super(json);
    }

    @Override
    public String getObjectName() {
        return "RC:LBSMsg";
    }
}
