/*
 * Turns a value into JSON text by recursion. toJson picks a branch from the runtime type, and
 * mapObjToJsonStr writes each map entry by calling toJson on its value, which in turn handles
 * nested maps, collections and beans. Beans are first collected into a HashMap of property names
 * to non-null getter results and then written through the same map path, so beans and maps share
 * one output format.
 */
package com.zaldenex.core.json;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes an object as JSON from its public no-argument getters and is-methods. Strings, null and
 * java.lang values are written directly, maps as objects and collections as arrays.
 */
public final class XSJJsonWriter {

    public XSJJsonWriter() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    String mapObjToJsonStr(Map map) throws Exception {
        StringBuffer buf = new StringBuffer();

        boolean isFirst = true;
        Object obj, key;

        // Produces the members without braces, so {a=1, b="x"} gives "a":1,"b":"x" and the caller
        // adds the wrapping. Entries follow the map's own iteration order.
        for (Iterator localIterator = map.keySet().iterator(); localIterator.hasNext(); ) {
            key = localIterator.next();
            String keyStr = key.toString();
            obj = map.get(key);
            if (isFirst) {
                isFirst = false;
            } else {
                buf.append(",");
            }
            // maps and collections are written by toJson as well
            buf.append(String.format("\"%s\":%s", keyStr, toJson(obj)));
        }

        return buf.toString();
    }

    public String toJson(Object obj) throws Exception {
        String result = "";

        if (null == obj) {
            result = "null";
        } else {
            String typeName = obj.getClass().getName();

            if (obj instanceof String) {
                // Backslashes are escaped before quotes so the quote escapes are not doubled.
                // Control characters are written as escapes.
                StringBuffer str = new StringBuffer();
                for (char c : obj.toString().replace("\\", "\\\\").replace("\"", "\\\"").toCharArray()) {
                    str.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                result = String.format("\"%s\"", str);
            } else if (obj instanceof Character) {
                // A Character becomes a one-character string, so it gets the same quoting and
                // escaping as a String.
                result = toJson(obj.toString());
            } else if ((obj instanceof Double || obj instanceof Float)
                    && (Double.isNaN(((Number) obj).doubleValue()) || Double.isInfinite(((Number) obj).doubleValue()))) {
                // JSON has no NaN or Infinity.
                result = "null";
            } else if (typeName.startsWith("java.lang.")) {
                // Numbers and Booleans print through toString, for example 42 or true. This test
                // comes after the String and NaN checks, so those values keep their own handling.
                result = String.format("%s", obj.toString());
            } else if (obj instanceof Map) {
                result = String.format("{%s}", mapObjToJsonStr((Map) obj));
            } else if (obj instanceof Collection) {
                StringBuffer buf = new StringBuffer();
                for (Object v : (Collection) obj) {
                    // A comma goes before every element except the first, which is recognised by
                    // the still-empty buffer; an empty collection gives [].
                    buf.append(buf.length() == 0 ? "" : ",").append(toJson(v));
                }
                result = String.format("[%s]", buf);
            } else {
                Class<?> clazz = obj.getClass();

                String name;
                Map map = new HashMap();

                for (Method method : clazz.getMethods()) {
                    name = method.getName();

                    // The same modifier rule as in the reader applies: a method must be public,
                    // with only final or synchronized allowed besides, which rules out static
                    // methods.
                    if (!name.startsWith("get") && !name.startsWith("is")) {
                        continue;
                    } else if ((method.getModifiers() & ~(java.lang.reflect.Modifier.FINAL
                            | java.lang.reflect.Modifier.SYNCHRONIZED)) != java.lang.reflect.Modifier.PUBLIC) {
                        continue;
                    }

                    Class[] paramTypes = method.getParameterTypes();
                    if (paramTypes != null && paramTypes.length != 0) {
                        continue;
                    }

                    String property;
                    int begin;

                    if (name.startsWith("get")) {
                        begin = 3;
                    } else {
                        begin = 2;
                    }
                    // "get", "is" and names such as "island" name no property.
                    if (name.length() <= begin || !Character.isUpperCase(name.charAt(begin))) {
                        continue;
                    }

                    // isActive gives "active" and getName gives "name"; only the first letter is
                    // lowered, so getURL gives "uRL".
                    property = (char) (name.charAt(begin) + 32) + name.substring(begin + 1);

                    Object value = method.invoke(obj, new Object[]{});
                    // Null results are left out of the object instead of being written as null.
                    if (value != null) {
                        map.put(property, value);
                    }
                }

                // Properties come out in HashMap order, not in declaration or alphabetical order.
                result = String.format("{%s}", mapObjToJsonStr(map));
            }
        }
        return result;
    }

}
