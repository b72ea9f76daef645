/*
 * Groups a third ad platform's error codes as int constants on an annotation kept only in source.
 * Like its sibling types, it may mark fields, methods, parameters and local variables. The members
 * are implicitly public static final compile-time constants, so callers get the values inlined and
 * do not depend on this type at runtime.
 */
package com.norroro.iadsdk.ad.platform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface TencentBlackErrorCode {
    // As in the other code groups, each name repeats its value after the P_ prefix.
    int P_2001 = 2001;
    int P_2002 = 2002;
    int P_2003 = 2003;
    int P_4001 = 4001;
    int P_4002 = 4002;
    int P_4003 = 4003;
    int P_4004 = 4004;
    int P_4005 = 4005;
    int P_4006 = 4006;
    int P_4007 = 4007;
    int P_4008 = 4008;
    int P_4009 = 4009;
    int P_4011 = 4011;
    int P_4012 = 4012;
    int P_4013 = 4013;
    int P_4014 = 4014;
    int P_4016 = 4016;
    int P_5004 = 5004;
    int P_5005 = 5005;
    int P_5006 = 5006;
    int P_5009 = 5009;
    int P_5010 = 5010;
    int P_5011 = 5011;
    int P_5013 = 5013;
    int P_5018 = 5018;
    int P_5019 = 5019;
    int P_5021 = 5021;
    int P_5041 = 5041;
    int P_5042 = 5042;
    int P_5043 = 5043;
    int P_5044 = 5044;
    int P_5045 = 5045;
    int P_6000 = 6000;
}
