/** Stand-in for RongCloud IMLib's TextMessage (not served): a text message ("RC:TxtMsg"). */
package io.rong.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
    private String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public TextMessage(JSONObject json) {
        super(json);
        content = json.getString("content");
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    @Override
    public String getObjectName() {
        return "RC:TxtMsg";
    }

    /**
     * Gives a JSON object in this stub, unlike RongCloud's TextMessage, whose encode returns the
     * JSON as bytes.
     */
    @Override
    public JSONObject encode() {
        JSONObject json = super.encode();
        json.put("content", content);
        return json;
    }
}
