/*
 * Handles the resource-list response. It parses "data" into the ResourceManager's resource list
 * and then walks each resource with a URL. For each one it derives a local folder from the URL's
 * file name under the storage path's hq_game_res_path, rejects paths that escape their parent, and
 * compares the local config.txt version with the server version. A current copy has its folder
 * registered in resourceDirs; a stale or missing one goes to downloadResource, whose
 * ResourceDownloadCallback finishes the job.
 */
package com.norroro.iadsdk;

import android.content.Context;
import android.util.Log;

import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.network.entity.GameResource;
import com.norroro.iadsdk.network.entity.ResourceListResponse;
import com.norroro.iadsdk.network.http.HttpCallback;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class GameResourcesCallback extends HttpCallback.StringCallback {

    public final ResourceManager resourceManager;
    public final Context context;

    public GameResourcesCallback(ResourceManager resourceManager, Context context) {
        this.resourceManager = resourceManager;
        this.context = context;
    }

    @Override
    public void onSuccess(Object data) {
        String responseBody = (String) data;
        ResourceListResponse response = null;
        // Any exception while parsing sets the response to null, so the manager's resource list
        // stays as it was.
        try {
            response = new ResourceListResponse();
            JSONObject object = new JSONObject(responseBody);
            if (object.has("data") && !object.isNull("data")) {
                response.resources = AdLog.parseGameResources(object.getString("data"));
            }
        } catch (Exception e) {
            AdLog.logException("JsonUtils", null, e);
            response = null;
        }
        if (response != null) {
            // Replaces the list even when "data" was absent, so a response without it clears the
            // previous list.
            resourceManager.resources = response.resources;
            if (resourceManager.resources != null) {
                for (GameResource resource : resourceManager.resources) {
                    String url = resource.url;
                    String resId = resource.id;
                    int version = resource.version;
                    String resConfig = resource.config;
                    if (!AdLog.isEmpty(url)) {
                        String name = url.substring(url.lastIndexOf(File.separator) + 1, url.lastIndexOf("."));
                        String zipFileName = url.substring(url.lastIndexOf(File.separator) + 1);
                        String resDir = AdLog.getStoragePath(context) + File.separator + "hq_game_res_path";
                        String filePath = resDir + File.separator + name;
                        // The name folder must sit strictly inside resDir, and the zip name and
                        // resId must each stay inside that folder. A name of ".." or an empty name
                        // canonicalizes to resDir or above and is skipped with a log.
                        if (!isInsideDir(resDir, filePath)
                                || !isInsideDir(filePath, filePath + File.separator + zipFileName)
                                || !isInsideDir(filePath, filePath + File.separator + resId)) {
                            AdLog.log(Log.ERROR, "gameResConfig", "invalid resource path: " + url);
                            continue;
                        }
                        String configPath = filePath + File.separator + "config.txt";
                        // If config.txt exists but reads as empty text, the resource is neither
                        // registered nor downloaded.
                        if (AdLog.fileExists(configPath, false) && AdLog.readFileBytes(configPath) != null) {
                            String localConfig = new String(AdLog.readFileBytes(configPath));
                            if (!AdLog.isEmpty(localConfig)) {
                                try {
                                    // 本地配置版本较旧时重新下载
                                    if (AdLog.parseGameResConfig(localConfig).version < version) {
                                        resourceManager.downloadResource(resConfig, url, resId, zipFileName, filePath, configPath);
                                    } else {
                                        // Equal or newer local version: the existing folder is
                                        // used as is. A config that fails to parse is logged, and
                                        // the resource is skipped.
                                        resourceManager.resourceDirs.put(resId, filePath);
                                    }
                                } catch (Exception e) {
                                    AdLog.log(Log.ERROR, "gameResConfig", e.getMessage());
                                }
                            }
                        } else {
                            // No readable local config: treated as never downloaded.
                            resourceManager.downloadResource(resConfig, url, resId, zipFileName, filePath, configPath);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        AdLog.log(Log.ERROR, "gameResConfig", "getGameResources failed: " + code + ", message: " + message);
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The trailing separator means the
     * base itself, or a sibling like "/a/bc" for base "/a/b", does not count as inside. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String childPath = new File(path).getCanonicalPath();
            return childPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
