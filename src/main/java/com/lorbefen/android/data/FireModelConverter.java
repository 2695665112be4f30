/*
 * Converts Firebase Realtime Database snapshots into FireModel subclasses and any object into a
 * String-to-Object HashMap, using Jackson. fromSnapshot reads the snapshot as a map, binds it to
 * the target class with the shared static mapper, then copies the snapshot key onto the model; a
 * null snapshot or any logged exception yields null. toMap builds a new mapper with
 * BooleanGetterNamingStrategy on each call and, after logging, returns an empty map if conversion
 * fails.
 */
package com.lorbefen.android.data;

import com.lorbefen.android.model.FireModel;
import com.lorbefen.android.utils.LogUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum FireModelConverter {
    /**
     * With no constants the enum has no instances; it only holds static members.
     */
    ;

    private static final ObjectMapper mapper;





    public static ObjectMapper getMapper() {
        return mapper;
    }
    static  {
        mapper = new ObjectMapper();

        mapper.getTypeFactory().constructMapType(Map.class, String.class, Object.class);
        // Fields are detected whatever their visibility, so private model fields bind without
        // public setters.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // Data keys with no matching property are skipped instead of failing the whole conversion.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }



    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    // Static forms of the Companion helpers, so that Kotlin callers reach them as
    // FireModelConverter.fromSnapshot(...) and FireModelConverter.toMap(...).

    public static <T extends FireModel> T fromSnapshot(DataSnapshot dataSnapshot, Class<T> tClass) {
        return Companion.fromSnapshot(dataSnapshot, tClass);
    }

    public static <T extends FireModel> T convert(DataSnapshot dataSnapshot, Class<T> tClass) {
        return Companion.fromSnapshot(dataSnapshot, tClass);
    }

    public static HashMap<String, Object> toMap(Object inputModel) {
        return Companion.toMap(inputModel);
    }

    public static HashMap<String, Object> convert(Object inputModel) {
        return Companion.toMap(inputModel);
    }

    public static HashMap<String, Object> serialize(Object inputModel) {
        return Companion.toMap(inputModel);
    }

    public static final class Companion {

        public final <T extends FireModel> T fromSnapshot(DataSnapshot dataSnapshot, Class<T> tClass) {
            StringObjectMapType typeRef = new StringObjectMapType();
            if (dataSnapshot != null) {
                try {
                    Map map = (Map) dataSnapshot.getValue(typeRef);
                    FireModel model = (FireModel) getMapper().convertValue(map, tClass);
                    String key = dataSnapshot.getKey();
                    // The key comes from the snapshot's location, not its data, so it is set after
                    // binding; a null key throws here and the catch returns null.
                    Intrinsics.checkNotNull(key);
                    model.setKey(key);
                    return (T) model;
                } catch (Exception e) {
                    LogUtils.INSTANCE.error("deserialize : datasnapshot : " + (dataSnapshot != null ? dataSnapshot.getKey() : null) + " e : " + e.getLocalizedMessage());
                    return null;
                }

            }
            return null;

        }

        public final HashMap<String, Object> toMap(Object inputModel) {
            new ObjectMapper();
            ObjectMapper mapper = new ObjectMapper();
            // This per-call mapper gets the boolean naming strategy but none of the shared
            // mapper's visibility or unknown-property settings.
            mapper.setPropertyNamingStrategy(new BooleanGetterNamingStrategy());

            HashMap<String, Object> map = new HashMap<>();
            try {

                map = (HashMap) mapper.convertValue(inputModel, new MapTypeReference());
                return map;
            } catch (Exception e) {
                LogUtils.INSTANCE.error("serialize() e:" + e.getLocalizedMessage());
                return map;
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
