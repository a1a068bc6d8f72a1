/** Stand-in for RongCloud IMLib's VoiceMessage (not served): a voice message ("RC:VcMsg"); only its extra is kept. */
package io.rong.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    public VoiceMessage(JSONObject json) {
        super(json);
    }

    @Override
    public String getObjectName() {
        return "RC:VcMsg";
    }
}
