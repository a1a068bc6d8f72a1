/** Stand-in for RongCloud IMLib's ImageMessage (not served): an image message ("RC:ImgMsg"); only its extra is kept. */
package io.rong.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    public ImageMessage(JSONObject json) {
        super(json);
    }

    @Override
    public String getObjectName() {
        return "RC:ImgMsg";
    }
}
