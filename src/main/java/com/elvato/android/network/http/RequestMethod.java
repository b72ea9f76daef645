/*
 * Source-only annotation whose two String members name the HTTP methods. RealRequest passes them
 * as plain strings to setRequestMethod.
 */
package com.elvato.android.network.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface RequestMethod {
    String GET = "GET";

    String POST = "POST";
}
