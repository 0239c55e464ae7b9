/*
 * Builds an object of a named class from JSON text by calling its public one-argument void setters
 * through reflection. fromJson resets isFirst and passes the parsed root to jsonValToObj. That
 * method creates the class, and for each setter whose key is present it picks a conversion from
 * the lowercased parameter type name. Maps and lists are filled by initMap and initList, which
 * call jsonValToObj on each element with the type that getSubType extracts; other values recurse
 * directly. isFirst is instance state shared by the whole recursion, so a reader carries it from
 * one call to the next.
 */
package com.zaldenex.core.json;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class XSJJsonReader {

    /**
     * fromJson sets it to true, and the first bean built sets it to false, so every later value,
     * nested or not, passes the type checks.
     */
    private boolean isFirst = true;

    String getTypeName(Type type)
    {
        // A Class gives its binary name, such as java.lang.Integer; any other Type kind falls back
        // to toString.
        if (type instanceof Class<?>)
        {
            return ((Class<?>) type).getName();
        }
        else
        {
            return type.toString();
        }
    }

    public Object fromJson(String jsonStr, Class clazz) throws Exception {
        isFirst = true;
        return jsonValToObj(new JSONObject(jsonStr), clazz.getName());
    }

    /**
     * 返回泛型类型名中最后一个类型参数，如 Map<K, V> 返回 V
     */
    String getSubType(String typeName) {
        String result = null;
        // For "java.util.Map<java.lang.String, java.lang.Integer>", the text between < and the
        // first > is cut at its last comma, giving "java.lang.Integer"; a name without both < and
        // > gives null.
        int index = typeName.indexOf("<");
        if (index != -1) {
            int eIndex = typeName.indexOf(">", index + 1);
            if (eIndex != -1) {
                result = typeName.substring(index + 1, eIndex);
                if (result.contains(",")) {
                    int sep = result.lastIndexOf(",");
                    result = result.substring(sep + 1).trim();
                }
            }
        }
        return result;
    }

    void initList(List list, JSONArray jarr, String subType) throws Exception {
        for (int i = 0; i < jarr.length(); ++i) {
            Object val = jarr.get(i);
            // Every element is converted with the same type name, so for a List<java.lang.Long>
            // each entry goes through the long branch.
            list.add(jsonValToObj(val, subType));
        }
    }

    void initMap(Map map, JSONObject jobj, String subType) throws Exception {
        Iterator keys = jobj.keys();
        String key;
        Object val;
        while (keys.hasNext()) {
            key = keys.next().toString();
            val = jobj.get(key);
            map.put(key, jsonValToObj(val, subType));
        }
    }


    Object jsonValToObj(Object val, String strType) throws Exception {
        if (null == val) {
            return null;
        }
        // Matching uses substrings of the lowercased name and the first match wins, so
        // "java.lang.Integer" and "int" both take the int branch; "string" is tested only after
        // the numeric types.
        String strTypeLower = strType.toLowerCase();
        String str = val.toString();

        // 顶层对象直接按类名解析，不做基本类型判断
        if (!isFirst) {
            if (strTypeLower.contains("int")) {
                // A JSON null arrives as JSONObject.NULL, whose toString is "null", so it becomes
                // a null value instead of a parse failure.
                return str.equalsIgnoreCase("null") ? null : Integer.valueOf(str);
            } else if (strTypeLower.contains("long")) {
                return str.equalsIgnoreCase("null") ? null : Long.valueOf(str);
            } else if (strTypeLower.contains("float")) {
                return str.equalsIgnoreCase("null") ? null : Float.valueOf(str);
            } else if (strTypeLower.contains("double")) {
                return str.equalsIgnoreCase("null") ? null : Double.valueOf(str);
            } else if (strTypeLower.contains("string")) {
                return str;
            } else if (strTypeLower.contains("boolean")) {
                return str.equalsIgnoreCase("null") ? null : Boolean.valueOf(str);
            } else if (strTypeLower.startsWith("java.lang.")) {
                throw new IllegalArgumentException("!!!Unsupported java type: " + strType);
            } else if (JSONObject.NULL.equals(val)) {
                // a null nested bean leaves the field unset
                return null;
            } else if (!(val instanceof JSONObject)) {
                throw new IllegalArgumentException("!!!Unsupported object type: " + strType);
            }
        }

        isFirst = false;
        JSONObject json = (JSONObject) val;

        // Class.forName needs the binary name, which getTypeName supplies for plain class
        // parameters; newInstance then needs an accessible no-argument constructor.
        Class<?> clazz = Class.forName(strType);

        Object obj = clazz.newInstance();

        Method[] methods = clazz.getMethods();
        String strName;
        String typeName = null;
        String subType, key, typeNameLower;
        Object value;
        for (Method method : methods) {
            strName = method.getName();

            // Besides PUBLIC only FINAL and SYNCHRONIZED may be set, so static setters are skipped.
            if (!strName.startsWith("set") || (method.getModifiers() & ~(java.lang.reflect.Modifier.FINAL
                    | java.lang.reflect.Modifier.SYNCHRONIZED)) != java.lang.reflect.Modifier.PUBLIC) {
                continue;
            }

            Class<?> returnType = method.getReturnType();
            Type[] paramTypes = method.getGenericParameterTypes();

            // Only void setters that take exactly one argument qualify; setters that return a
            // value are skipped.
            if (!returnType.equals(Void.class) && !returnType.equals(void.class)) {
                continue;
            } else if (paramTypes.length != 1) {
                continue;
            }

            Type paramType = paramTypes[0];
            if (paramType instanceof Class<?>) {
                typeName = ((Class<?>) paramType).getName();
            } else if (paramType instanceof ParameterizedType) {
                ParameterizedType generic = (ParameterizedType) paramType;
                Type[] typeArgs = generic.getActualTypeArguments();
                StringBuffer typeArgsBuf = new StringBuffer();
                typeArgsBuf.append("<");

                boolean bFirst = true;
                for (Type typeArg : typeArgs) {
                    if (bFirst) {
                        bFirst = false;
                    } else {
                        typeArgsBuf.append(", ");
                    }
                    typeArgsBuf.append(getTypeName(typeArg));
                }
                typeArgsBuf.append(">");
                typeName = getTypeName(generic.getRawType()) + typeArgsBuf.toString();
            } else {
                typeName = paramType.toString();
            }

            subType = getSubType(typeName);

            // setUserName gives the key "userName": adding 32 to 'U' turns that ASCII capital into
            // lower case.
            key = (char) (strName.charAt(3) + 32) + strName.substring(4);
            if (json.has(key)) {
                value = json.get(key);
                typeNameLower = typeName.toLowerCase();

                // Tested in the order map, hashtable, list, vector. The map and list branches
                // build a HashMap and an ArrayList, and getJSONObject or getJSONArray throws if
                // the JSON value has the other shape.
                if (typeNameLower.contains("map")) {
                    Map map = new HashMap();
                    JSONObject jsonMap = json.getJSONObject(key);
                    initMap(map, jsonMap, subType);
                    method.invoke(obj, new Object[]{map});

                } else if (typeNameLower.contains("hashtable")) {
                    Map map = new Hashtable();
                    JSONObject jsonMap = json.getJSONObject(key);
                    initMap(map, jsonMap, subType);
                    method.invoke(obj, new Object[]{map});

                } else if (typeNameLower.contains("list")) {
                    List list = new ArrayList();
                    JSONArray jsonArray = json.getJSONArray(key);
                    initList(list, jsonArray, subType);
                    method.invoke(obj, new Object[]{list});
                } else if (typeNameLower.contains("vector")) {
                    List list = new Vector();
                    JSONArray jsonArray = json.getJSONArray(key);
                    initList(list, jsonArray, subType);
                    method.invoke(obj, new Object[]{list});

                } else {
                    // Scalars and nested beans recurse with isFirst already false; a null result,
                    // from JSON null or the text "null", skips the setter call, so the field keeps
                    // its default.
                    value = jsonValToObj(value, typeName);
                    if (value != null) {
                        method.invoke(obj, new Object[]{value});
                    }
                }
            }
        }
        return obj;
    }

}
