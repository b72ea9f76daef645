/*
 * Compile-time settings for the lucky-draw game: where its resources live (a base path and a
 * bundled zip asset), a resource version, an ad position id, app credentials, a merchant id, a
 * channel name, a splash id and a WeChat app id.
 */
package com.elvato.android.constants;

public class ElementConstants {

    public static final int GAME_RES_VERSION = 0;

    public static final String GAME_BASE_PATH = "/games/luckydraw/";

    public static final String ASSETS_GAME_RES_PATH = "gameres/luckydraw.zip";

    public static final String POSITION_ID = "120";

    public static final String appId = "YOUR_APP_ID";

    public static final String appSecret = "YOUR_APP_SECRET";

    public static final String merchantId = "31";

    public static final String channel = "AppChina";

    public static final int SPLASH_ID = 50040;

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

}
