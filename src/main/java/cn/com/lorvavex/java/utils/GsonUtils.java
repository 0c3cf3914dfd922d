/*
 * Turns JSON text into objects through one shared Gson. getInstanceByJson maps an object straight
 * onto a class, while jsonToArrayList first parses the text into a tree so it can check for an
 * array before mapping each element.
 */
package cn.com.lorvavex.java.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Gson 解析：JSON 文本转为对象或列表
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    /**
     * JSON 对象转为 cls 的实例
     */
    public static <T> T getInstanceByJson(Class<T> cls, String json) {
        return gson.fromJson(json, cls);
    }

    /**
     * JSON 数组转为列表；"null" 或不是数组时得到空列表
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        JsonElement element = JsonParser.parseString(json);
        // A top level that is not an array, such as a JSON null or an object, skips the loop and
        // gives an empty list rather than an error.
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                list.add(gson.fromJson(item, cls));
            }
        }
        return list;
    }
}
