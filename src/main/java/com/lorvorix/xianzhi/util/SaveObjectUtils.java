/*
 * Stores Serializable objects in a private SharedPreferences file as Base64 text of their Java
 * serialization, and reads them back with a type check. The same NO_WRAP flag is used on both
 * sides so the text round-trips.
 */
package com.lorvorix.xianzhi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把对象保存在 SharedPreferences（文件名 name）里：对象 Java 序列化后存成 Base64 字符串
 */
public class SaveObjectUtils {

    private final SharedPreferences sp;

    public SaveObjectUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setObject(String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // commit writes synchronously, so a getObject right after this call sees the new
            // value. On an IOException nothing is stored and the old value stays.
            sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取出保存的对象；没有保存过或读不出来时为 null
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String text = sp.getString(key, "");
        // A missing key reads as "" and returns null without attempting to decode.
        if (text.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            // A stored object of another class yields null rather than a ClassCastException.
            return clazz.isInstance(object) ? clazz.cast(object) : null;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
