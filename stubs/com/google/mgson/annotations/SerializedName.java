/*
 * Stand-in for the repackaged Gson ("mgson") that the record SDK imports: no registry serves it
 * under this name. Names the JSON key of a field; com.google.mgson.Gson reads it.
 */
package com.google.mgson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}
