// Stand-in for the Facebook SDK 3.x (sign-in service): a Graph answer object, read through typed interfaces.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.AbstractList;

public interface GraphObject {
    Object getProperty(String propertyName);

    JSONObject getInnerJSONObject();

    <T extends GraphObject> T cast(Class<T> graphObjectClass);

    /**
     * Wraps a JSON object in a proxy of a GraphObject interface: each getter getFooBar() reads the
     * property "foo_bar"; nested objects and arrays come back as GraphObjects and GraphObjectLists.
     */
    final class Factory {
        private Factory() {
        }

        public static GraphObject create(JSONObject json) {
            return create(json, GraphObject.class);
        }

        public static <T extends GraphObject> T create(final JSONObject json, Class<T> graphObjectClass) {
            return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
                    new Class<?>[] {graphObjectClass}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            String name = method.getName();
                            if (method.getDeclaringClass() == Object.class) {
                                if (name.equals("equals")) {
                                    return proxy == args[0];
                                }
                                return name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : "GraphObject" + json;
                            }
                            if (name.equals("getProperty")) {
                                return wrap(json.opt((String) args[0]), GraphObject.class);
                            }
                            if (name.equals("getInnerJSONObject")) {
                                return json;
                            }
                            if (name.equals("cast")) {
                                return create(json, (Class<? extends GraphObject>) args[0]);
                            }
                            if (name.startsWith("get") && args == null) {
                                // A getter's name always maps to snake_case; unlike the SDK, a
                                // @PropertyName annotation on the getter is not read.
                                return wrap(json.opt(propertyName(name.substring(3))), method.getReturnType());
                            }
                            // Setters reach this line and throw, whereas the SDK proxy stores a
                            // setter's argument as the property.
                            throw new UnsupportedOperationException(name);
                        }
                    }));
        }

        static Object wrap(Object value, Class<?> type) {
            if (value == null || value == JSONObject.NULL) {
                return null;
            }
            if (value instanceof JSONObject) {
                return create((JSONObject) value, GraphObject.class.isAssignableFrom(type)
                        ? type.asSubclass(GraphObject.class) : GraphObject.class);
            }
            if (value instanceof JSONArray) {
                return new JsonList<GraphObject>((JSONArray) value, GraphObject.class);
            }
            return value;
        }

        private static String propertyName(String getterSuffix) {
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < getterSuffix.length(); i++) {
                char c = getterSuffix.charAt(i);
                if (Character.isUpperCase(c) && i > 0) {
                    name.append('_');
                }
                name.append(Character.toLowerCase(c));
            }
            return name.toString();
        }

        private static final class JsonList<T extends GraphObject> extends AbstractList<T> implements GraphObjectList<T> {
            private final JSONArray array;
            private final Class<T> itemClass;

            JsonList(JSONArray array, Class<T> itemClass) {
                this.array = array;
                this.itemClass = itemClass;
            }

            @Override
            public T get(int index) {
                return itemClass.cast(wrap(array.opt(index), itemClass));
            }

            @Override
            public int size() {
                return array.length();
            }

            @Override
            public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass) {
                return new JsonList<U>(array, graphObjectClass);
            }
        }
    }
}
