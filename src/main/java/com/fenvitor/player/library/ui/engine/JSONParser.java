package com.fenvitor.player.library.ui.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the UIObject tree from a layout parsed by Gson (maps, lists, Strings, Doubles, Booleans).
 * A JSON object with a "typename" is a component node: "typename" and "params" become its
 * attributes and every other key a private param. Any other object keeps all keys as attributes.
 * Objects become UIObjects, arrays become List&lt;UIObject&gt; (elements that are objects) or
 * List&lt;String&gt;.
 */
public class JSONParser {

    public static UIObject parseJSON(Map<String, Object> map) {
        UIObject object = new UIObject();
        boolean node = map.containsKey("typename");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            UIAttribute attribute = new UIAttribute(entry.getKey(), parseValue(entry.getValue()));
            if (!node || "typename".equals(entry.getKey()) || "params".equals(entry.getKey())) {
                object.addAttribute(attribute);
            } else {
                object.getPrivateParams().addAttribute(attribute);
            }
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static Object parseValue(Object value) {
        if (value instanceof Map) {
            return parseJSON((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<Object>) value) {
                list.add(element instanceof Map ? parseJSON((Map<String, Object>) element) : UIAttribute.toText(element));
            }
            return list;
        }
        return value;
    }
}
