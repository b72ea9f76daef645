/*
 * Keeps game resource bundles unpacked under the app's private storage and maps each game's base
 * path to the folder that holds it. Bundles come either from a server list fetched by
 * getGameResources or from one packaged asset described by constants. Both routes read a saved
 * config.txt and only reinstall when it is missing, unreadable or holds an older version.
 * Reinstalling clears the folder, writes the zip, unzips it, and only then records the map entry
 * and the new config. The map is filled as each bundle is confirmed or unpacked, so entries for
 * downloads appear only after their callbacks finish.
 */
package com.elvato.android;

import android.content.Context;

import com.elvato.android.constants.UrlConstants;
import com.elvato.android.network.entity.GameResRequest;
import com.elvato.android.network.entity.GameResResponse;
import com.elvato.android.network.entity.GameResourcesVO;
import com.elvato.android.network.http.HttpCallback;
import com.elvato.android.network.http.HttpHelper;
import com.elvato.android.utils.CommonUtils;
import com.elvato.android.utils.FileUtils;
import com.elvato.android.utils.JsonUtils;
import com.elvato.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameResConfig {
    private static final String TAG = "gameResConfig";
    /**
     * Folder name under the private file directory; each game gets one subfolder beneath it.
     */
    private static final String GAME_RESOURCES_PATH = "hq_game_res_path";
    private static final String GAME_RESOURCES_CONFIG_NAME = "config.txt";
    private static GameResConfig mInstance;
    /**
     * Key is the game base path exactly as received, with slashes kept. Value is that game's
     * folder under the resources root.
     */
    private Map<String, String> mGameResConfig = new HashMap<>();
    /**
     * Holds the last list parsed from the server and is replaced on each parsable response.
     */
    private List<GameResourcesVO> mGameResourcesVOS;

    private GameResConfig() {
        mGameResConfig.clear();
    }

    public static GameResConfig getInstance() {
        if (mInstance == null) {
            mInstance = new GameResConfig();
        }
        return mInstance;
    }

    /**
     * Sends terminal info and app id. On a parsable response it stores the list and updates each
     * entry in turn, and each update may start its own download. A request failure is only logged.
     */
    public void getGameResources(final Context context) {
        GameResRequest gameResRequest = new GameResRequest();
        gameResRequest.setTerminalInfo(GlobalConfig.getInstance().getTerminalInfo());
        gameResRequest.setAppId(GlobalConfig.getInstance().getAppId());
        HttpHelper.postJson(CommonUtils.getUrl(UrlConstants.GAME_RESOURCES), JsonUtils.convertGameResRequest(gameResRequest), new HttpCallback.CallBackString() {
            @Override
            public void onFailure(int code, String message) {
                Logger.e(TAG, "getGameResources failed: " + code + ", message: " + message);
            }

            @Override
            public void onResponse(String result) {
                GameResResponse resResponse = JsonUtils.parseGameResResponse(result);
                // An unparsable response leaves the stored list and the map unchanged.
                if (resResponse == null) return;

                setGameResourcesVOS(resResponse.getData());
                if (mGameResourcesVOS == null) return;

                for (GameResourcesVO gameResourcesVO : mGameResourcesVOS) {
                    upDataGameResource(context, gameResourcesVO);
                }
            }
        });
    }

    /**
     * Unlike the server route, installation here copies and unzips on the calling thread.
     */
    public void initGameResourcesFromAssets(final Context context, int gameAppId, int gameResVersion, String gameBasePath, String assetsPath) {
        GameResourcesVO gameResourcesVO = JsonUtils.parseGameResVOFromConfig(gameAppId, gameResVersion, gameBasePath, assetsPath);
        upDataGameResourceFromAssets(context, gameResourcesVO);
    }

    private void upDataGameResourceFromAssets(final Context context, GameResourcesVO gameResourcesVO) {
        String gameResUrl = gameResourcesVO.getGameResourcesUrl();
        final String gameBaseUrl = gameResourcesVO.getGameBasePath();
        int gameResVersion = gameResourcesVO.getGameResourcesVersion();
        final String gameResInfo = gameResourcesVO.getGameResourcesInfo();

        // With no resource location nothing is installed and the game gets no map entry.
        if (CommonUtils.isNullOrEmpty(gameResUrl)) return;

        // Removing slashes turns the base path into one folder name, e.g. '/game1/' becomes
        // 'game1'.
        final String gameBasePath = gameBaseUrl.replaceAll("/", "");
        // The file name is the part after the last separator, e.g. 'res/game1.zip' gives
        // 'game1.zip'.
        final String gameResName = gameResUrl.substring(gameResUrl.lastIndexOf(File.separator) + 1);
        final String gameResParentPath = FileUtils.getPrivateFileDir(context) + File.separator + GAME_RESOURCES_PATH + File.separator + gameBasePath;
        final String gameResVoConfigPath = gameResParentPath + File.separator + GAME_RESOURCES_CONFIG_NAME;

        // A config that is absent or cannot be read counts as no installed copy, so a fresh
        // install follows.
        if (FileUtils.checkExist(gameResVoConfigPath, false) == false || FileUtils.readFrom(gameResVoConfigPath) == null) {
            upDataGameResourcesFromAssets(context, gameResInfo, gameResUrl, gameBaseUrl, gameResName, gameResParentPath,
                    gameResVoConfigPath);
        } else {
            String temp = new String(FileUtils.readFrom(gameResVoConfigPath));
            // An empty config ends here without installing or registering the game.
            if (CommonUtils.isNullOrEmpty(temp)) {
                return;
            }
            try {
                GameResourcesVO tempGameResVO = JsonUtils.parseGameResVO(temp);
                // Only a strictly newer offered version reinstalls. For example, a saved 3 with an
                // offered 3 keeps the existing files and just registers the folder.
                if (tempGameResVO.getGameResourcesVersion() < gameResVersion) {
                    upDataGameResourcesFromAssets(context, gameResInfo, gameResUrl, gameBaseUrl, gameResName, gameResParentPath,
                            gameResVoConfigPath);
                } else {
                    mGameResConfig.put(gameBaseUrl, gameResParentPath);
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same version comparison as the asset route, but it installs by download and first rejects
     * base paths or file names that resolve outside their folders.
     */
    public void upDataGameResource(final Context context, GameResourcesVO gameResourcesVO) {
        String gameResUrl = gameResourcesVO.getGameResourcesUrl();
        final String gameBaseUrl = gameResourcesVO.getGameBasePath();
        int gameResVersion = gameResourcesVO.getGameResourcesVersion();
        final String gameResInfo = gameResourcesVO.getGameResourcesInfo();

        if (CommonUtils.isNullOrEmpty(gameResUrl)) return;

        final String gameBasePath = gameBaseUrl.replaceAll("/", "");
        final String gameResName = gameResUrl.substring(gameResUrl.lastIndexOf(File.separator) + 1);
        final String gameResRootPath = FileUtils.getPrivateFileDir(context) + File.separator + GAME_RESOURCES_PATH;
        final String gameResParentPath = gameResRootPath + File.separator + gameBasePath;
        final String gameResVoConfigPath = gameResParentPath + File.separator + GAME_RESOURCES_CONFIG_NAME;

        // The checks compare canonical paths. The game folder must sit inside the root, and both
        // the zip file and the unzip target must sit inside the game folder. For example, a base
        // path of '..' makes the game folder resolve to the root's parent, so the entry is
        // rejected.
        if (!isPathInside(gameResRootPath, gameResParentPath)
                || !isPathInside(gameResParentPath, gameResParentPath + File.separator + gameResName)
                || !isPathInside(gameResParentPath, gameResParentPath + gameBaseUrl)) {
            Logger.e(TAG, "invalid game resource path: " + gameBaseUrl + ", " + gameResUrl);
            return;
        }

        if (FileUtils.checkExist(gameResVoConfigPath, false) == false || FileUtils.readFrom(gameResVoConfigPath) == null) {
            upDataGameResources(gameResInfo, gameResUrl, gameBaseUrl, gameResName, gameResParentPath,
                    gameResVoConfigPath);
        } else {
            String temp = new String(FileUtils.readFrom(gameResVoConfigPath));
            if (CommonUtils.isNullOrEmpty(temp)) {
                return;
            }
            try {
                GameResourcesVO tempGameResVO = JsonUtils.parseGameResVO(temp);
                if (tempGameResVO.getGameResourcesVersion() < gameResVersion) {
                    upDataGameResources(gameResInfo, gameResUrl, gameBaseUrl, gameResName, gameResParentPath,
                            gameResVoConfigPath);
                } else {
                    mGameResConfig.put(gameBaseUrl, gameResParentPath);
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Downloads the zip and rebuilds the game folder in the callback. The map entry and config.txt
     * are written only after unzip returns, so any exception before that point leaves them
     * unwritten and is only logged.
     */
    private void upDataGameResources(final String gameResInfo, final String gameResUrl, final String gameBaseUrl, final String gameResName,
                                     final String gameResParentPath, final String gameResVoConfigPath) {
        HttpHelper.downFile(gameResUrl, new HttpCallback.CallBackBytes() {
            @Override
            public void onResponse(byte[] bytes) {
                try {
                    String gameResFilePath = gameResParentPath + File.separator + gameResName;
                    // No separator is added between folder and base path, e.g.
                    // '.../hq_game_res_path/game1' plus '/game1/' gives
                    // '.../hq_game_res_path/game1/game1/'.
                    String unzipTargetPath = gameResParentPath + gameBaseUrl;
                    File file = new File(gameResParentPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Clearing comes before the zip is written, so the new zip and its unpacked
                    // files are not removed by it.
                    FileUtils.delAllFile(gameResParentPath);

                    File gameResFile = new File(gameResFilePath);
                    try (FileOutputStream writer = new FileOutputStream(gameResFile)) {
                        writer.write(bytes, 0, bytes.length);
                        writer.flush();
                    }
                    Long t1 = System.currentTimeMillis();
                    Logger.d(TAG, "开始解压：" + t1);
                    FileUtils.unzip(gameResFilePath, unzipTargetPath);
                    Long t2 = System.currentTimeMillis();
                    Logger.d(TAG, "解压结束：" + t2+ "   耗时："+(t2-t1));

                    mGameResConfig.put(gameBaseUrl, gameResParentPath);
                    // The stored description is what later calls parse to compare versions, so
                    // writing it last marks the install as complete.
                    FileUtils.writeTo(gameResVoConfigPath, FileUtils.convertStringToInputStream(gameResInfo));
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Logger.e(TAG, "upDataGameResources failed: " + code + ", message: " + message);
            }
        });
    }


    /**
     * Same steps as the download route, except that FileUtils copies the packaged asset into the
     * game folder instead of downloading it, all on the caller's thread.
     */
    private void upDataGameResourcesFromAssets(final Context context, final String gameResInfo, final String gameResUrl, final String gameBaseUrl, final String gameResName,
                                               final String gameResParentPath, final String gameResVoConfigPath) {
        try {
            String gameResFilePath = gameResParentPath + File.separator + gameResName;
            String unzipTargetPath = gameResParentPath + gameBaseUrl;
            File file = new File(gameResParentPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileUtils.delAllFile(gameResParentPath);
            // The copy has to land at the folder plus the name taken from the resource location,
            // because that is the path unzip reads next.
            FileUtils.putAssetsToSDCard(context, gameResUrl, file.getPath());
            FileUtils.unzip(gameResFilePath, unzipTargetPath);
            mGameResConfig.put(gameBaseUrl, gameResParentPath);
            FileUtils.writeTo(gameResVoConfigPath, FileUtils.convertStringToInputStream(gameResInfo));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }


    /**
     * Returns the live map itself, so callers see entries that are added later.
     */
    public Map<String, String> getmGameResConfig() {
        return mGameResConfig;
    }

    private void setGameResourcesVOS(List<GameResourcesVO> gameResourcesVOS) {
        mGameResourcesVOS = gameResourcesVOS;
    }

    /**
     * True when the target equals the base or lies beneath it once both are resolved canonically.
     * The separator in the prefix test stops '/root/game' from matching '/root/gamex'. An
     * IOException counts as outside.
     */
    private static boolean isPathInside(String basePath, String targetPath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(targetPath).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取游戏资源目录名
     *
     * @return 游戏资源目录
     */
    public static String getGameResourcesPath() {
        return GAME_RESOURCES_PATH;
    }
}
