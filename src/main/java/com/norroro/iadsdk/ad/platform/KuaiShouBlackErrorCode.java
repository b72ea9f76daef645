/*
 * Groups another ad platform's error codes as constants on a source-retained annotation. It can
 * mark fields, methods, parameters and locals, and it is kept only in source, so it has no runtime
 * presence.
 */
package com.norroro.iadsdk.ad.platform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface KuaiShouBlackErrorCode {
    // Each name is P_ followed by the value it holds.
    int P_100001 = 100001;
    int P_100002 = 100002;
    int P_100003 = 100003;
    int P_100004 = 100004;
    int P_310001 = 310001;
    int P_310002 = 310002;
    int P_310003 = 310003;
    int P_310004 = 310004;
    int P_310005 = 310005;
    int P_320002 = 320002;
    int P_320003 = 320003;
    int P_330001 = 330001;
    int P_330002 = 330002;
    int P_330003 = 330003;
    int P_330004 = 330004;
}
