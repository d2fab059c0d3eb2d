/*
 * Stand-in for the repackaged Gson ("mgson") that the record SDK imports: no registry serves it
 * under this name. Hands on to the real Gson, naming fields by mgson's @SerializedName.
 */
package com.google.mgson;

import com.google.gson.GsonBuilder;
import com.google.mgson.annotations.SerializedName;

import java.lang.reflect.Type;

public final class Gson {
    private final com.google.gson.Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                SerializedName name = field.getAnnotation(SerializedName.class);
                return name != null ? name.value() : field.getName();
            })
            .create();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
