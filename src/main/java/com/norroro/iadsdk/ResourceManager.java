/*
 * Shared state for game resources: the server list and a map from resource id to local folder.
 * Both are filled by GameResourcesCallback and ResourceDownloadCallback. downloadResource starts
 * one HTTP download per stale resource.
 */
package com.norroro.iadsdk;

import android.util.Log;

import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.network.entity.GameResource;
import com.norroro.iadsdk.network.http.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceManager {

    /**
     * Static field; none of the code here assigns it.
     */
    public static ResourceManager instance;

    public List<GameResource> resources;
    /**
     * Resource id to folder under hq_game_res_path. It is written when a local copy is current and
     * after a download completes.
     */
    public Map<String, String> resourceDirs = new HashMap<>();

    public final void downloadResource(String resConfig, String resUrl, String resId, String zipFileName, String filePath, String configPath){
        ResourceDownloadCallback callback = new ResourceDownloadCallback(
                this,
                filePath,
                zipFileName,
                resId,
                configPath,
                resConfig
        );
        AdLog.log(Log.DEBUG, "HttpHelper", "HTTP DOWN FILE:" + resUrl);
        HttpRequest request = new HttpRequest(resUrl, null, callback);

        // The callback is bound to the request. The download runs only if the request created a
        // thread to start.
        if (request.thread != null) {
            request.thread.start();
        }
    }


}
