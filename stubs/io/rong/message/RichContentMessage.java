/** Stand-in for RongCloud IMLib's RichContentMessage (not served): a rich (picture and text) message ("RC:ImgTextMsg"); only its extra is kept. */
package io.rong.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

    public RichContentMessage(JSONObject json) {
        super(json);
    }

    @Override
    public String getObjectName() {
        return "RC:ImgTextMsg";
    }
}
