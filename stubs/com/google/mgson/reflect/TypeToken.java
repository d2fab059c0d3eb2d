/*
 * Stand-in for the repackaged Gson ("mgson") that the record SDK imports: no registry serves it
 * under this name. A subclass declares the type argument that getType() gives.
 */
package com.google.mgson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

    protected TypeToken() {
    }

    public final Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
