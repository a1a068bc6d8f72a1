/**
 * Stand-in for RongCloud IMLib's MessageContent (not served): the body of a message, sent to the
 * IM server as JSON under its object name; every kind carries an optional "extra" string.
 */
package io.rong.imlib.model;

import com.alibaba.fastjson.JSONObject;

public abstract class MessageContent {
    private String extra;

    protected MessageContent() {
    }

    protected MessageContent(JSONObject json) {
        extra = json.getString("extra");
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The wire name of this kind of content, e.g. "RC:TxtMsg". */
    public abstract String getObjectName();

    /**
     * IMLib's encode() returns bytes; this stub returns the JSONObject.
     */
    public JSONObject encode() {
        JSONObject json = new JSONObject();
        if (extra != null) {
            json.put("extra", extra);
        }
        return json;
    }
}
