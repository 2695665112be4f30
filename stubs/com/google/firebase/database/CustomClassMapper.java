// Stand-in for the Firebase Realtime Database client's internal CustomClassMapper (not served
// here): turns model objects into plain maps for setValue/updateChildren, and plain values into
// the types asked of DataSnapshot.getValue, the bean way - public getters and fields give the
// properties, setters or fields (any visibility) take them, @PropertyName renames them.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CustomClassMapper {
    private static final Map<Class<?>, BeanMapper<?>> mappers = new ConcurrentHashMap<>();

    private CustomClassMapper() {
    }

    static Object convertToPlainJavaTypes(Object object) {
        return serialize(object);
    }

    static <T> T convertToCustomClass(Object object, Class<T> clazz) {
        return deserializeToClass(object, clazz);
    }

    @SuppressWarnings("unchecked")
    static <T> T convertToCustomClass(Object object, GenericTypeIndicator<T> typeIndicator) {
        Type superclass = typeIndicator.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)
                || !((ParameterizedType) superclass).getRawType().equals(GenericTypeIndicator.class)) {
            throw new DatabaseException("Not a direct subclass of GenericTypeIndicator: " + superclass);
        }
        return (T) deserializeToType(object, ((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    @SuppressWarnings("unchecked")
    private static Object serialize(Object o) {
        if (o == null) {
            return null;
        } else if (o instanceof Number) {
            if (o instanceof Float) {
                return ((Float) o).doubleValue();
            } else if (o instanceof Double || o instanceof Long || o instanceof Integer) {
                return o;
            }
            throw new DatabaseException("Numbers of type " + o.getClass().getSimpleName()
                    + " are not supported, please use an int, long, float or double");
        } else if (o instanceof String || o instanceof Boolean) {
            return o;
        } else if (o instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        } else if (o instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) o).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return result;
        } else if (o instanceof Collection) {
            if (!(o instanceof List)) {
                throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> result = new ArrayList<>();
            for (Object item : (List<Object>) o) {
                result.add(serialize(item));
            }
            return result;
        } else if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        } else {
            return mapperFor(o.getClass()).serialize(o);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object deserializeToType(Object o, Type type) {
        if (o == null) {
            return null;
        } else if (type instanceof ParameterizedType) {
            return deserializeToParameterizedType(o, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return deserializeToClass(o, (Class<Object>) type);
        } else if (type instanceof WildcardType) {
            Type[] lowerBounds = ((WildcardType) type).getLowerBounds();
            if (lowerBounds.length > 0) {
                throw new DatabaseException("Generic lower-bounded wildcard types are not supported");
            }
            return deserializeToType(o, ((WildcardType) type).getUpperBounds()[0]);
        } else if (type instanceof TypeVariable) {
            throw new DatabaseException("Class contains a type variable " + type + ", which is not supported");
        } else if (type instanceof GenericArrayType) {
            throw new DatabaseException("Generic Arrays are not supported, please use Lists instead");
        }
        throw new IllegalStateException("Unknown type encountered: " + type);
    }

    @SuppressWarnings("unchecked")
    private static Object deserializeToParameterizedType(Object o, ParameterizedType type) {
        Class<?> rawType = (Class<?>) type.getRawType();
        if (List.class.isAssignableFrom(rawType)) {
            if (!(o instanceof List)) {
                throw new DatabaseException("Expected a List while deserializing, but got a " + o.getClass());
            }
            List<Object> result = new ArrayList<>();
            for (Object item : (List<Object>) o) {
                result.add(deserializeToType(item, type.getActualTypeArguments()[0]));
            }
            return result;
        } else if (Map.class.isAssignableFrom(rawType)) {
            if (!type.getActualTypeArguments()[0].equals(String.class)) {
                throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type "
                        + type.getActualTypeArguments()[0]);
            }
            if (!(o instanceof Map)) {
                throw new DatabaseException("Expected a Map while deserializing, but got a " + o.getClass());
            }
            Map<String, Object> result = rawType.isAssignableFrom(HashMap.class)
                    ? new HashMap<String, Object>() : new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) o).entrySet()) {
                result.put(entry.getKey(), deserializeToType(entry.getValue(), type.getActualTypeArguments()[1]));
            }
            return result;
        } else if (Collection.class.isAssignableFrom(rawType)) {
            throw new DatabaseException("Collections are not supported, please use Lists instead");
        }
        throw new DatabaseException("Class " + rawType.getName()
                + " has generic type parameters, which are not supported");
    }

    @SuppressWarnings("unchecked")
    private static <T> T deserializeToClass(Object o, Class<T> clazz) {
        if (o == null) {
            return null;
        } else if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || Boolean.class.equals(clazz)
                || Character.class.equals(clazz)) {
            return (T) deserializeToPrimitive(o, clazz);
        } else if (String.class.equals(clazz)) {
            if (o instanceof String) {
                return (T) o;
            }
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to String");
        } else if (clazz.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        } else if (clazz.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + clazz.getName()
                    + " has generic type parameters, please use GenericTypeIndicator instead");
        } else if (clazz.equals(Object.class)) {
            return (T) o;
        } else if (clazz.isEnum()) {
            if (!(o instanceof String)) {
                throw new DatabaseException("Expected a String while deserializing to enum " + clazz
                        + " but got a " + o.getClass());
            }
            try {
                return (T) Enum.valueOf((Class) clazz, (String) o);
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("Could not find enum value of " + clazz.getName() + " for value \""
                        + o + "\"");
            }
        } else if (o instanceof Map) {
            return mapperFor(clazz).deserialize((Map<String, Object>) o);
        }
        throw new DatabaseException("Can't convert object of type " + o.getClass().getName() + " to type "
                + clazz.getName());
    }

    private static Object deserializeToPrimitive(Object o, Class<?> clazz) {
        if (Integer.class.equals(clazz) || int.class.equals(clazz)) {
            if (o instanceof Integer) {
                return o;
            } else if (o instanceof Long || o instanceof Double) {
                double value = ((Number) o).doubleValue();
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                    return ((Number) o).intValue();
                }
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + value
                        + ". Did you mean to use a long or double instead of an int?");
            }
        } else if (Boolean.class.equals(clazz) || boolean.class.equals(clazz)) {
            if (o instanceof Boolean) {
                return o;
            }
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to boolean");
        } else if (Double.class.equals(clazz) || double.class.equals(clazz)) {
            if (o instanceof Number) {
                return ((Number) o).doubleValue();
            }
        } else if (Long.class.equals(clazz) || long.class.equals(clazz)) {
            if (o instanceof Integer || o instanceof Long) {
                return ((Number) o).longValue();
            } else if (o instanceof Double) {
                double value = (Double) o;
                if (value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) {
                    return (long) value;
                }
                throw new DatabaseException("Numeric value out of 64-bit long range: " + value
                        + ". Did you mean to use a double instead of a long?");
            }
        } else if (Float.class.equals(clazz) || float.class.equals(clazz)) {
            if (o instanceof Number) {
                return (float) ((Number) o).doubleValue();
            }
        } else {
            throw new DatabaseException("Deserializing values to " + clazz.getSimpleName() + " is not supported");
        }
        throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to "
                + clazz.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <T> BeanMapper<T> mapperFor(Class<T> clazz) {
        BeanMapper<T> mapper = (BeanMapper<T>) mappers.get(clazz);
        if (mapper == null) {
            mapper = new BeanMapper<>(clazz);
            mappers.put(clazz, mapper);
        }
        return mapper;
    }

    private static final class BeanMapper<T> {
        private final Class<T> clazz;
        private final Constructor<T> constructor;
        /** Lower-case name -> property name, for every property that a getter or public field gives. */
        private final Map<String, String> properties = new LinkedHashMap<>();
        private final Map<String, Method> getters = new HashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();

        BeanMapper(Class<T> clazz) {
            this.clazz = clazz;
            Constructor<T> found;
            try {
                found = clazz.getDeclaredConstructor();
                found.setAccessible(true);
            } catch (NoSuchMethodException e) {
                found = null;
            }
            constructor = found;

            for (Method method : clazz.getMethods()) {
                if (isGetter(method)) {
                    String name = propertyName(method);
                    addProperty(name);
                    method.setAccessible(true);
                    if (!getters.containsKey(name)) {
                        getters.put(name, method);
                    }
                }
            }
            for (Field field : clazz.getFields()) {
                if (isPublicField(field)) {
                    addProperty(propertyName(field));
                }
            }
            // Setters and fields of any visibility may take a property that a getter or public
            // field gives, so walk up the class hierarchy for them.
            Class<? super T> current = clazz;
            while (current != null && !current.equals(Object.class)) {
                for (Method method : current.getDeclaredMethods()) {
                    if (isSetter(method)) {
                        String name = propertyName(method);
                        String known = properties.get(name.toLowerCase(Locale.US));
                        if (known != null && known.equals(name) && !setters.containsKey(name)) {
                            method.setAccessible(true);
                            setters.put(name, method);
                        }
                    }
                }
                for (Field field : current.getDeclaredFields()) {
                    String name = propertyName(field);
                    if (!Modifier.isStatic(field.getModifiers()) && properties.containsKey(name.toLowerCase(Locale.US))
                            && !setters.containsKey(name) && !fields.containsKey(name)) {
                        field.setAccessible(true);
                        fields.put(name, field);
                    }
                }
                current = current.getSuperclass();
            }
        }

        private void addProperty(String name) {
            String old = properties.put(name.toLowerCase(Locale.US), name);
            if (old != null && !name.equals(old)) {
                throw new DatabaseException("Found two getters or fields with conflicting case sensitivity for "
                        + "property: " + name.toLowerCase(Locale.US));
            }
        }

        private static boolean isGetter(Method method) {
            return (method.getName().startsWith("get") || method.getName().startsWith("is"))
                    && !method.getDeclaringClass().equals(Object.class) && Modifier.isPublic(method.getModifiers())
                    && !Modifier.isStatic(method.getModifiers()) && !method.isBridge() && !method.isSynthetic()
                    && !method.getReturnType().equals(Void.TYPE) && method.getParameterTypes().length == 0;
        }

        private static boolean isSetter(Method method) {
            return method.getName().startsWith("set") && !method.getDeclaringClass().equals(Object.class)
                    && !Modifier.isStatic(method.getModifiers()) && !method.isBridge() && !method.isSynthetic()
                    && method.getReturnType().equals(Void.TYPE) && method.getParameterTypes().length == 1;
        }

        private static boolean isPublicField(Field field) {
            int modifiers = field.getModifiers();
            return !field.getDeclaringClass().equals(Object.class) && Modifier.isPublic(modifiers)
                    && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
        }

        private static String propertyName(Field field) {
            PropertyName annotation = field.getAnnotation(PropertyName.class);
            return annotation != null ? annotation.value() : field.getName();
        }

        private static String propertyName(Method method) {
            PropertyName annotation = method.getAnnotation(PropertyName.class);
            return annotation != null ? annotation.value() : serializedName(method.getName());
        }

        private static String serializedName(String methodName) {
            String prefix = methodName.startsWith("get") ? "get" : methodName.startsWith("set") ? "set" : "is";
            char[] chars = methodName.substring(prefix.length()).toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }

        T deserialize(Map<String, Object> values) {
            if (constructor == null) {
                throw new DatabaseException("Class " + clazz.getName() + " does not define a no-argument "
                        + "constructor. If you are using ProGuard, make sure these constructors are not stripped.");
            }
            T instance;
            try {
                instance = constructor.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                String name = entry.getKey();
                try {
                    if (setters.containsKey(name)) {
                        Method setter = setters.get(name);
                        setter.invoke(instance, deserializeToType(entry.getValue(),
                                setter.getGenericParameterTypes()[0]));
                    } else if (fields.containsKey(name)) {
                        Field field = fields.get(name);
                        field.set(instance, deserializeToType(entry.getValue(), field.getGenericType()));
                    } else {
                        // An unknown key is always just logged and skipped here. Firebase does
                        // this by default, but it also honours @ThrowOnExtraProperties, throwing
                        // instead, and @IgnoreExtraProperties, skipping silently; this stub
                        // ignores both annotations.
                        Log.w("Firebase", "No setter/field for " + name + " found on class " + clazz.getName());
                    }
                } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
            return instance;
        }

        Map<String, Object> serialize(Object object) {
            Map<String, Object> result = new HashMap<>();
            for (String name : properties.values()) {
                Object value;
                try {
                    if (getters.containsKey(name)) {
                        value = getters.get(name).invoke(object);
                    } else if (fields.containsKey(name)) {
                        value = fields.get(name).get(object);
                    } else {
                        throw new IllegalStateException("Bean property without field or getter: " + name);
                    }
                } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                result.put(name, CustomClassMapper.serialize(value));
            }
            return result;
        }
    }
}
