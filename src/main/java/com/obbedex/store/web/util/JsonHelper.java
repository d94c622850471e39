/*
 * Converts between JSON text and model objects by reflection over org.json, mapping only fields
 * that carry both Expose and SerializedName, keyed by the SerializedName value. fromJson maps keys
 * to fields across the class and its superclasses, builds the instance with its no-arg
 * constructor, then fills scalars directly, lists element by element and other objects by
 * recursing on their JSON text. toJson writes scalars as plain strings, an ArrayList through
 * toJsonArray and anything else through toJsonObject. Failures are logged and give null or a
 * partly filled object instead of an exception.
 */
package com.obbedex.store.web.util;

import android.text.TextUtils;
import android.util.Log;

import com.obbedex.store.web.model.Expose;
import com.obbedex.store.web.model.SerializedName;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    private static final String TAG = "JsonHelper";

    @SuppressWarnings("unchecked")
    /*JSON 转Model*/
    public static <T> T fromJson(String json, Class<?> clazz) {
        // Null or empty input returns null before any reflection work.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        T instance = null;

        try {
            // Get class fields
            Field[] parentClassFields = clazz.getDeclaredFields();
            HashMap<String, Field> fieldIdxMap = new HashMap<>();

            for (Field classField : parentClassFields) {
                if (classField.isAnnotationPresent(Expose.class) && classField.isAnnotationPresent(SerializedName.class)) {
                    String name = classField.getAnnotation(SerializedName.class).value();
                    fieldIdxMap.put(name, classField);
                }
            }

            // Inherited fields are added after the class's own, and the later put wins, so a
            // superclass field sharing a key with a subclass field takes that key.
            getSuperClassFields(clazz, fieldIdxMap);
            // Needs an accessible no-arg constructor; otherwise the exception is logged below and
            // null comes back, since instance is still unset.
            instance = (T) clazz.newInstance();
            JSONObject obj = new JSONObject(json);
            Iterator<?> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // JSON keys with no mapped field are ignored, and mapped fields absent from the
                // JSON keep their constructor values.
                if (TextUtils.isEmpty(key) || !fieldIdxMap.containsKey(key)) {
                    continue;
                }

                Field field = fieldIdxMap.get(key);
                Class<?> fieldType = field.getType();
                field.setAccessible(true);

                // True for ArrayList and its supertypes such as List, so a List<String> field
                // takes this branch and is given an ArrayList.
                if (fieldType.isAssignableFrom(ArrayList.class)) {
                    Type type = field.getGenericType();
                    if (type != null && type instanceof ParameterizedType) {
                        ParameterizedType pt = (ParameterizedType) type;
                        // Only the first type argument is used, and it must be a plain class such
                        // as String or WebTokenEnvelope.
                        Class<?> genericClazz = (Class<?>) pt.getActualTypeArguments()[0];

                        Method method = ArrayList.class.getDeclaredMethod("add", Object.class);
                        Object invocation_target = new ArrayList<Object>();
                        // optJSONArray gives null when the value is not an array, so the loop is
                        // skipped and the field is set to an empty list.
                        JSONArray arr = obj.optJSONArray(key);

                        for (int i = 0; arr != null && i < arr.length(); i++) {
                            if (genericClazz.isPrimitive()
                                    || genericClazz.getName().equals(String.class.getName())) {
                                // Elements are read as strings and empties dropped, e.g. ["a", "",
                                // "b"] becomes a two-element list.
                                String value = arr.optString(i);
                                if (!TextUtils.isEmpty(value)) {
                                    method.invoke(invocation_target, value);
                                }
                            } else {
                                // Object elements are turned back into JSON text and parsed
                                // recursively; any that parse to null are left out.
                                Object res = fromJson(arr.optString(i), genericClazz);
                                if (res != null) {
                                    method.invoke(invocation_target, res);
                                }
                            }
                        }
                        field.set(instance, invocation_target);
                    }
                } else {
                    try {
                        if (fieldType.isPrimitive()
                                || fieldType.getName().equals(String.class.getName())) {
                            if (!obj.isNull(key)) {
                                field.set(instance, obj.get(key));
                            }
                        } else {
                            // Other object types take the value as text and recurse with the
                            // field's declared type, so that class also needs a no-arg
                            // constructor.
                            String fieldJson = obj.getString(key);
                            field.set(instance, fromJson(fieldJson, fieldType));
                        }
                    } catch (JSONException e) {
                        field.set(instance, null);
                    }
                }
            }
        } catch (InstantiationException e) {
            // Each reflection failure is logged with its own number suffix, so the log shows which
            // one occurred.
            SentryLogcatAdapter.e(TAG, "fromJson:1 ", e);
        } catch (IllegalAccessException e) {
            SentryLogcatAdapter.e(TAG, "fromJson:2 ", e);
        } catch (NoSuchMethodException e) {
            SentryLogcatAdapter.e(TAG, "fromJson:3 ", e);
        } catch (InvocationTargetException e) {
            SentryLogcatAdapter.e(TAG, "fromJson:4 ", e);
        } finally {
            // Any other failure is swallowed; whatever was filled in so far is returned
            return instance;
        }
    }

    /**
     * Walks clazz and each superclass below Object; superclass fields are put later, so a parent's
     * field wins a shared key.
     */
    private static HashMap<String, Field> getExposedClassFields(Class<?> clazz) {
        Class<?> superClass = clazz;
        HashMap<String, Field> result = new HashMap<>();

        while (superClass != Object.class) {
            for (Field field : superClass.getDeclaredFields()) {
                if (field.isAnnotationPresent(Expose.class) && field.isAnnotationPresent(SerializedName.class)) {
                    String name = field.getAnnotation(SerializedName.class).value();
                    result.put(name, field);
                }
            }

            superClass = superClass.getSuperclass();
        }

        return result;
    }

    /**
     * Starts at the parent, not paramClass itself, stops before Object, and logs each key it adds
     * at info level.
     */
    public static void getSuperClassFields(Class<?> paramClass, HashMap<String, Field> map) {
        // 得到父类
        Class<?> superClass = paramClass.getSuperclass();
        // 判断父类是否为Object类型
        while (superClass != Object.class) {
            // 获得父类的所有声明字段
            Field[] fields = superClass.getDeclaredFields();
            for (Field item : fields) {
                if (item.isAnnotationPresent(Expose.class) && item.isAnnotationPresent(SerializedName.class)) {
                    String key = item.getAnnotation(SerializedName.class).value();
                    Log.i(TAG, "serialized name: " + key);
                    map.put(key, item);
                }
            }

            // 得到父类的父类
            superClass = superClass.getSuperclass();
        }
    }

    /**
     * Counts as scalar: primitives, their boxed types, and String or any supertype of String such
     * as Object.
     */
    private static boolean isPrimitive(Class<?> clazz) {
        return clazz.isPrimitive() || clazz.equals(Boolean.class) || clazz.equals(Integer.class)
                || clazz.equals(Character.class) || clazz.equals(Byte.class)
                || clazz.equals(Short.class) || clazz.equals(Double.class)
                || clazz.equals(Long.class) || clazz.equals(Float.class)
                || clazz.isAssignableFrom(String.class);
    }

    /*Model 转JSON*/
    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        // Scalars become their plain text without quotes, e.g. 42 gives "42" and the string abc
        // gives abc.
        if (isPrimitive(object.getClass())) {
            return "" + object;
        }
        // Only an object whose class is exactly ArrayList passes, since its supertypes are
        // abstract or caught as scalar above; a subclass of ArrayList goes to toJsonObject.
        if (object.getClass().isAssignableFrom(ArrayList.class)) {
            String arrayJson = null;
            try {
                JSONArray arr = toJsonArray((ArrayList<?>) object);
                arrayJson = arr.toString();
            } catch (JSONException | IllegalAccessException e) {
                SentryLogcatAdapter.e(TAG, "toJson: ", e);
            }

            return arrayJson;
        }

        String objectJson = null;
        try {
            JSONObject obj = toJsonObject(object);
            objectJson = obj.toString();
        } catch (IllegalAccessException | JSONException e) {
            SentryLogcatAdapter.e(TAG, "toJson: ", e);
        }

        return objectJson;
    }

    /*数组类型转JSON*/
    private static JSONArray toJsonArray(ArrayList<?> list) throws JSONException, IllegalAccessException {
        JSONArray ret = new JSONArray();
        // Each element is handled by its runtime class: scalars as is, exact ArrayLists as nested
        // arrays, all else as objects.
        for (Object item : list) {
            Class<?> itemClazz = item.getClass();
            if (isPrimitive(itemClazz)) {
                ret.put(item);
            } else if (itemClazz.isAssignableFrom(ArrayList.class)) {
                JSONArray arr = toJsonArray((ArrayList<?>) item);
                ret.put(arr);
            } else {
                ret.put(toJsonObject(item));
            }
        }

        return ret;
    }

    /*对象的属性转为JSONObject类型*/
    private static JSONObject toJsonObject(Object object) throws IllegalAccessException, JSONException {
        JSONObject ret = new JSONObject();
        // Fields come from a HashMap, so the key order of the output is not fixed.
        HashMap<String, Field> map = getExposedClassFields(object.getClass());
        for (Map.Entry<String, Field> stringFieldEntry : map.entrySet()) {
            Map.Entry entry = stringFieldEntry;
            String name = (String) entry.getKey();
            Field field = (Field) entry.getValue();
            Class<?> fieldClazz = field.getType();
            // Fields are read without setAccessible, so exposed fields must be public here or
            // IllegalAccessException makes toJson return null; a List-typed field holding a
            // Collection is copied into an ArrayList and written as an array.
            if (fieldClazz.isAssignableFrom(ArrayList.class) && field.get(object) instanceof Collection) {
                // 数组类型的值
                JSONArray fieldArr = toJsonArray(new ArrayList<>((Collection<?>) field.get(object)));
                ret.put(name, fieldArr);
            } else if (field.get(object) != null && isPrimitive(field.get(object).getClass())) {
                // 普通类型
                ret.put(name, field.get(object));
            } else if (field.get(object) != null) {
                // 对象类型
                ret.put(name, toJsonObject(field.get(object)));
            } else {
                // A null field is written as an empty string, not JSON null, so a null
                // String field comes back as "".
                ret.put(name, "");
            }
        }

        return ret;
    }
}
