package com.elvato.android;

import android.os.Looper;

import com.elvato.android.utils.FileUtils;
import com.elvato.standin.StandInServer;
import com.norroro.iadsdk.EventUploader;
import com.norroro.iadsdk.JrAdManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the README's start and the tests run it: a fresh process (the singletons that a new
 * process would not have yet are cleared), hjdebug.txt ("t,l": test hosts and logs) in the private
 * files and the stand-in backend listening, all before App.onCreate. The two event uploaders' 30 s
 * schedules are stopped: tests call upload themselves, so no tick clears a queue they read.
 */
public class TestModeApp extends App {
    public static StandInServer server;

    @Override
    public void onCreate() {
        try {
            setStatic(com.elvato.android.GlobalConfig.class, "mInstance", null);
            setStatic(GameResConfig.class, "mInstance", null);
            set(JrAdSdkUtils.getInstance(), "mInited", false);
            com.norroro.iadsdk.GlobalConfig.instance = null;
            JrAdManager.getInstance().setPerformInit(false);
            JrAdManager.getInstance().platforms = new ArrayList<>();
            EventUploader.SingletonHolder.instance.events.clear();
            EventUploader.SingletonHolder.instance.scheduler.shutdownNow();
            EventLogger.getInstance().onDestroy();
            ((List<?>) get(EventLogger.getInstance(), "eventList")).clear();
            FileUtils.writeTo(getFilesDir() + File.separator + "hjdebug.txt",
                    FileUtils.convertStringToInputStream("t,l"));
            if (server == null) {
                server = new StandInServer(new File(System.getProperty("user.dir")));
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Runs the main looper until condition holds, giving the network threads real time to answer.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Object get(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
