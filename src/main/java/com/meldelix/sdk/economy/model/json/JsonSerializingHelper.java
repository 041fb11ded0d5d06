package com.meldelix.sdk.economy.model.json;

import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that contains static helper methods that will
 * serialize/deserialize JsonSerializable objects from
 * into/out of JSON primitive types
 */
public class JsonSerializingHelper implements JsonSerializingConstants
{
    // Logging support //
    private static final String LOG_TAG = JsonSerializingHelper.class.getSimpleName();

    /**
     * A helper method to convert a List of JsonSerializable
     * objects into a JSONArray for storage in a JsonObject parent.
     *
     * @param objects    The objects to serialize.
     * @return           The JSONArray representation of the objects.
     */
    public static JSONArray jsonArrayFromObjects(List<? extends JsonSerializable> objects) throws JSONException {
        // Elements are appended in list order, so the array keeps the order of the input list. A
        // null list, or a null element, fails before anything is returned.
        JSONArray jsonObject = new JSONArray();

        for (JsonSerializable object : objects) {
            jsonObject.put(object.toJsonObject());
        }

        return jsonObject;
    }

    /**
     * A helper method to convert a JSONArray of JSONObjects
     * into a List of the parent objects in the array.
     *
     * @param jsonArray    The json array to convert into objects.
     * @return             The list of parent objects.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> objectsFromJsonArray(JSONArray jsonArray) throws JSONException
    {
        List<T> objects = new ArrayList<T>();

        if (null != jsonArray) {
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                // This throws JSONException if any element is not a JSON object, and that aborts
                // the whole call. The catch below covers only the class lookup and the reflective
                // call.
                JSONObject jsonObject = jsonArray.getJSONObject(idx);

                try {
                    // The named class must declare a public static fromJsonObject(JSONObject).
                    // Because invoke runs it as a static method, the clazz argument passed to
                    // invoke is ignored.
                    Class<?> clazz = Class.forName(jsonObject.getString(JSON_CLASS));

                    // Call the clazz.fromJsonObject(jsonObject) static method through reflection.
                    Method fromJsonObjectMethod = clazz.getMethod("fromJsonObject", new Class[]{JSONObject.class});

                    // Add the new object to the list.
                    objects.add((T) fromJsonObjectMethod.invoke(clazz, new Object[]{jsonObject}));
                } catch (Exception e) {
                    // A failing element is only logged and then skipped. The returned list can
                    // therefore be shorter than the array, and later elements shift down in
                    // position.
                    EconomyLog.e(LOG_TAG, "Could not convert json into Economy model object", e);
                }
            }
        }

        // If jsonArray is null, this returns an empty list rather than null.
        return objects;
    }

    /**
     * A helper method to serialize the String tags on an object into
     * into the JSON equivalent.
     *
     * @param tags      The String tags to serialize into a JSON array.
     * @return          A JSONArray representation of the tags set.
     */
    public static JSONArray tagsToJsonArray(Set<String> tags) {
        JSONArray tagsJsonArray = new JSONArray();

        // A null set throws here. The order of the array follows the set's iteration order.
        for (String tag : tags) {
            tagsJsonArray.put(tag);
        }

        return tagsJsonArray;
    }

    /**
     *
     * A helper method to deserialize a JSONArray into a Java Set<String> with the JSON
     * array items as the java strings.
     *
     * @param tagsJSONArray     The JSONArray to deserialize into tags
     * @return                  The deserialized tags set
     * @throws                  JSONException If an error occurs deserializing the JSON into tags
     */
    public static Set<String> tagsFromJsonArray(JSONArray tagsJSONArray) throws JSONException
    {
        // A HashSet collapses duplicate tags, so ["a","a"] becomes a set of one element, and the
        // original array order is not kept.
        Set<String> tags = new HashSet<String>();

        for (int i = 0; i < tagsJSONArray.length(); i++) {
            // getString throws JSONException for a null JSON value.
            tags.add(tagsJSONArray.getString(i));
        }

        return tags;
    }

    /**
     * A helper method that will serialize a List<AccountAdjustmentRecord>
     * into a JSONArray.
     *
     * @param adjustments    The adjustments to serialize
     * @return               The JSONArray of adjustments
     * @throws               JSONException If an error occurs serializing the adjustments
     */
    public static JSONArray adjustmentsToJsonArray(List<AccountAdjustmentRecord> adjustments) throws JSONException {
        JSONArray jsonAdjustments = new JSONArray();

        for (AccountAdjustmentRecord adjustment : adjustments) {
            jsonAdjustments.put(adjustment.toJsonObject());
        }

        return jsonAdjustments;
    }

    /**
     * A helper method that will deserialize a JSONArray of account
     * adjustments into a List of AccountAdjustmentRecord objects.
     *
     * @param adjustmentsJSON     The adjustments JSON.
     * @return                    The deserialized account adjustments.
     * @throws JSONException      If any of the JSON items are missing, not of the correct type, etc
     */
    public static List<AccountAdjustmentRecord> adjustmentsFromJsonArray(JSONArray adjustmentsJSON) throws JSONException {
        // The cast is not checked at runtime. If an element's "class" names another model type,
        // that object is still placed in the list, and a ClassCastException appears only later
        // when it is read as an AccountAdjustmentRecord.
        return objectsFromJsonArray(adjustmentsJSON);
    }
}
