/*
 * Groups one ad platform's error codes as int constants on a source-retained annotation. The
 * annotation may mark fields, methods, parameters and local variables. It is dropped from class
 * files, so only compile-time tools see it, while its constants are inlined wherever they are
 * used.
 */
package com.norroro.iadsdk.ad.platform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface ByteDanceBlackErrorCode {
    // The name drops the minus sign: P_8 holds -8.
    int P_8 = -8;
    int P_40004 = 40004;
    int P_40005 = 40005;
    int P_40006 = 40006;
    int P_40007 = 40007;
    int P_40008 = 40008;
    int P_40009 = 40009;
    int P_40013 = 40013;
    int P_40016 = 40016;
    int P_40018 = 40018;
    int P_40019 = 40019;
    int P_40020 = 40020;
    int P_40021 = 40021;
    int P_40022 = 40022;
    int P_40024 = 40024;
    int P_40025 = 40025;
    int P_40026 = 40026;
    int P_40029 = 40029;
    int P_40042 = 40042;
    int P_60007 = 60007;
}
