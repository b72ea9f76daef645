/*
 * Checks how game resources for one base path are unpacked under the app's files directory and
 * registered in GameResConfig's path map. The tests hold that map directly, so clearing it and
 * then calling the app shows whether registration runs again. config() reads the installed
 * config.txt and yields an empty object when the file is missing or unparsable. Most tests first
 * wait in awaitServerInstall until the server's version 1 has replaced the bundled zip. They then
 * rewrite config.txt or call initAssetsRes, getGameResources or upDataGameResource and check
 * registration, reinstall or refusal.
 */
package com.elvato.android;

import android.content.Context;

import com.elvato.android.network.entity.GameResourcesVO;
import com.elvato.android.utils.FileUtils;
import com.elvato.android.utils.JsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestModeApp.class)
public class GameResConfigTest {
    private static final String BASE = "/games/luckydraw/";
    private static final String URL = "http://api-test.company.example:8004/res/luckydraw.zip";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Cleared and read by the tests, which expect the app to fill this same map again.
     */
    private final Map<String, String> registered = GameResConfig.getInstance().getmGameResConfig();
    private final String root = app.getFilesDir() + "/hq_game_res_path";
    /**
     * The resources for BASE unpack beneath this directory at parent + BASE, and its config.txt
     * records the installed version.
     */
    private final String parent = root + "/gamesluckydraw";
    private final File marker = new File(parent, "marker");

    @Test
    public void startInstallsBundledZipThenServerVersionWhereWebActivityLooks() {
        assertEquals(parent, registered.get(BASE));
        assertTrue(new File(parent + BASE + "index.html").isFile());
        // Until the server's version arrives, config.txt points to the zip bundled with the app.
        assertEquals("gameres/luckydraw.zip", config().optString("gameResourcesUrl"));
        assertEquals(BASE, JsonUtils.parseGameResVO(config().toString()).getGameBasePath());

        awaitServerInstall();
        assertEquals(URL, config().optString("gameResourcesUrl"));
        assertEquals(parent, registered.get(BASE));
        assertTrue(new File(parent + BASE + "game.js").isFile());
    }

    @Test
    public void laterInitOnlyRegistersUnlessStoredVersionIsLower() throws Exception {
        awaitServerInstall();
        // The marker shows whether the directory was wiped: a plain registration keeps it, a
        // reinstall removes it.
        FileUtils.writeTo(marker.getPath(), FileUtils.convertStringToInputStream("x"));

        registered.clear();
        JrAdSdkUtils.getInstance().initAssetsRes(app);
        assertEquals(parent, registered.get(BASE));
        registered.clear();
        GameResConfig.getInstance().getGameResources(app);
        TestModeApp.await(() -> registered.containsKey(BASE));
        assertTrue(marker.exists());

        // A stored version of -1 is below the bundled one, so the next init reinstalls, deleting
        // the marker and writing version 0.
        writeConfig("{\"gameResourcesVersion\":-1}");
        JrAdSdkUtils.getInstance().initAssetsRes(app);
        assertFalse(marker.exists());
        // The -9 default tells a missing key apart from version 0.
        assertEquals(0, config().optInt("gameResourcesVersion", -9));
        assertTrue(new File(parent + BASE + "index.html").isFile());
    }

    @Test
    public void serverResourceEscapingTheRootIsRefused() {
        awaitServerInstall();
        // The first two paths climb out of the root with ".." and must not be registered; the
        // third is a normal path and is awaited before counting.
        GameResConfig.getInstance().upDataGameResource(app, resource("/../"));
        GameResConfig.getInstance().upDataGameResource(app, resource("/games/../../../../x/"));
        GameResConfig.getInstance().upDataGameResource(app, resource("/games/other/"));
        TestModeApp.await(() -> registered.containsKey("/games/other/"));
        // Two entries: BASE from startup plus /games/other/.
        assertEquals(2, registered.size());
        assertTrue(new File(app.getFilesDir(), "hjdebug.txt").exists());
    }

    @Test
    public void emptyConfigLeavesUnregisteredAndUnreadableOneReinstalls() throws Exception {
        awaitServerInstall();
        // Both an empty file and unparsable text leave BASE unregistered, while the index.html
        // installed earlier stays on disk.
        for (String stored : new String[]{"", "not json"}) {
            writeConfig(stored);
            registered.clear();
            JrAdSdkUtils.getInstance().initAssetsRes(app);
            assertNull(registered.get(BASE));
            assertTrue(new File(parent + BASE + "index.html").isFile());
        }

        // A directory in place of config.txt cannot be read as a file; init then reinstalls the
        // bundled zip, registers BASE and writes version 0.
        new File(parent, "config.txt").delete();
        assertTrue(new File(parent, "config.txt").mkdir());
        JrAdSdkUtils.getInstance().initAssetsRes(app);
        assertEquals(parent, registered.get(BASE));
        assertEquals(0, config().optInt("gameResourcesVersion", -9));
    }

    private GameResourcesVO resource(String basePath) {
        GameResourcesVO vo = new GameResourcesVO();
        vo.setGameBasePath(basePath);
        vo.setGameResourcesUrl(URL);
        vo.setGameResourcesVersion(1);
        vo.setGameResourcesInfo("{\"gameResourcesVersion\":1}");
        return vo;
    }

    private void awaitServerInstall() {
        // While no server version is installed, config() yields an empty object and optInt gives
        // 0, so the wait goes on until await times out after 10 s.
        TestModeApp.await(() -> config().optInt("gameResourcesVersion") == 1);
    }

    private JSONObject config() {
        try {
            return new JSONObject(new String(FileUtils.readFrom(parent + "/config.txt")));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private void writeConfig(String text) throws Exception {
        FileUtils.writeTo(parent + "/config.txt", FileUtils.convertStringToInputStream(text));
    }
}
