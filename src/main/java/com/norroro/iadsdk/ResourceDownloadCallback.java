/*
 * Receives the downloaded zip bytes for one resource. It writes them to targetDir/zipName,
 * extracts them into targetDir/resId, and registers targetDir under resId in the manager's
 * resourceDirs. Last, it writes the server config text to configPath, which is the file
 * GameResourcesCallback reads on the next check. ResourceManager.downloadResource creates one
 * instance per download.
 */
package com.norroro.iadsdk;

import android.util.Log;

import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.network.http.HttpCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ResourceDownloadCallback extends HttpCallback.ByteArrayCallback {

    public final ResourceManager resourceManager;
    public final String targetDir;
    public final String zipName;
    public final String resId;
    public final String configPath;
    /**
     * The server's config string for this resource. It is written to disk only after a successful
     * unzip.
     */
    public final String configText;

    public ResourceDownloadCallback(
            ResourceManager resourceManager,
            String targetDir,
            String zipName,
            String resId,
            String configPath,
            String configText
    ) {
        this.resourceManager = resourceManager;
        this.targetDir = targetDir;
        this.zipName = zipName;
        this.resId = resId;
        this.configPath = configPath;
        this.configText = configText;
    }

    @Override
    public void handleDownloaded(Object data) {
        byte[] dataBytes = (byte[]) data;
        try {
            String zipPath = targetDir + File.separator + zipName;
            String unzipDir = targetDir + File.separator + resId;
            // Same canonical containment check as the list handler. It guards the zip name and
            // resId again before anything is written.
            if (!isInsideDir(targetDir, zipPath) || !isInsideDir(targetDir, unzipDir)) {
                AdLog.log(Log.ERROR, "gameResConfig", "invalid resource path: " + resId);
                return;
            }
            File file = new File(targetDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            AdLog.prepareDir(targetDir);
            File dest = new File(zipPath);
            // try-with-resources closes the stream even if the write throws; an existing zip of
            // the same name is overwritten.
            try (FileOutputStream out = new FileOutputStream(dest)) {
                out.write(dataBytes, 0, dataBytes.length);
                out.flush();
            }

            Long s = System.currentTimeMillis();
            AdLog.log(Log.DEBUG, "gameResConfig", "开始解压：" + s);
            AdLog.unzip(zipPath, unzipDir);
            Long e = System.currentTimeMillis();
            AdLog.log(Log.DEBUG, "gameResConfig", "解压结束：" + e + "   耗时：" + (e - s));
            // Registers targetDir, the name folder, rather than unzipDir. This matches what
            // GameResourcesCallback registers for an up-to-date copy.
            resourceManager.resourceDirs.put(resId, targetDir);

            // 开始写入最新的配置文件
            AdLog.writeFile(configPath, new ByteArrayInputStream(configText.getBytes(StandardCharsets.UTF_8)));

        } catch (Exception e) {
            // Any failure is only logged; steps after the failing one do not run.
            AdLog.log(Log.ERROR, "gameResConfig", e.getMessage());
        }
    }

    @Override
    public void onError(int code, String message) {
        AdLog.log(Log.ERROR, "gameResConfig", "upDataGameResources failed: " + code + ", message: " + message);
    }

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
