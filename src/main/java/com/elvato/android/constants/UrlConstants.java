/*
 * Server endpoints: each path constant is meant to be appended to one of the base URLs. The test
 * base differs from the production base in both scheme and port.
 */
package com.elvato.android.constants;

public class UrlConstants {

    public static final String BASE_URL_TEST = "http://api-test.company.example:8004";
    public static final String BASE_URL = "https://api.company.example";

    public static final String BASE_EVENT_URL = "https://statistics.company.example";

    //根据广告位授权登录
    public static final String AUTH_BY_POSITION = "/game/auth/linkByPosition";

    //获取游戏化资源
    public static final String GAME_RESOURCES = "/game/resources/getGameResources";

    //事件统计上报
    public static final String EVENT_LOG = "/statistics/event";
}
