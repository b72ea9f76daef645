/*
 * Holds the SDK's process-wide settings: the credentials and channel passed to init, the terminal
 * and statistics info built from the device, a user extend value set after authorization, and two
 * debug flags. init does its work once: it reads an optional comma-separated flag file from
 * private storage and then builds the terminal info. The credential and info getters return null
 * until init has run.
 */
package com.elvato.android;

import android.content.Context;
import android.util.Log;

import com.elvato.android.network.entity.StatisticsInfo;
import com.elvato.android.network.entity.TerminalInfo;
import com.elvato.android.utils.CommonUtils;
import com.elvato.android.utils.FileUtils;
import com.elvato.android.utils.Logger;
import com.elvato.android.utils.TerminalUtils;

import java.io.File;

public class GlobalConfig {
    private static final String TAG = "GlobalConfig";
    private static GlobalConfig mInstance;
    /**
     * Tokens are matched against the lowercased flag file; 't' and 'd' both turn on test mode and
     * 'l' turns on logging.
     */
    private static final String TEST_MODEL = "t";
    private static final String DEV_MODEL = "d";
    private static final String SHOW_LOG = "l";
    private boolean mInited = false;
    private String merchantId;
    private String appId, appSecret, channelId;
    private String userExtend;
    private TerminalInfo terminalInfo;
    private StatisticsInfo statisticsInfo;
    private boolean isTest = false;
    private boolean isShowLog = false;
    /**
     * Optional file in the private file directory whose contents set the debug flags.
     */
    private static final String DEBUG_FILE_NAME = "hjdebug.txt";

    private GlobalConfig() {

    }

    public static GlobalConfig getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalConfig();
        }
        return mInstance;
    }

    public void init(Context context, String merchantId, String appId, String appSecret, String channelId) {
        // Later calls return at once, so the values from the first completed init stay even if
        // different ones are passed.
        if (mInited) return;
        this.appId = appId;
        this.merchantId = merchantId;
        this.appSecret = appSecret;
        this.channelId = channelId;

        try {
            String path = FileUtils.getPrivateFileDir(context) + File.separator + DEBUG_FILE_NAME;
            if (FileUtils.checkExist(path, false)) {
                byte[] bytes = FileUtils.readFrom(path);
                if (bytes != null) {
                    String content = new String(bytes);
                    if (!CommonUtils.isNullOrEmpty(content)) {
                        // Lowercasing makes 'T,L' act like 't,l'. Tokens must match exactly, so
                        // 't,l' followed by a newline sets test mode but not logging, because the
                        // last token is 'l' plus the newline.
                        String argsStr = content.toLowerCase();
                        try {
                            String[] args = argsStr.split(",");
                            for (String arg : args) {
                                switch (arg) {
                                    case TEST_MODEL:
                                    case DEV_MODEL:
                                        isTest = true;
                                        break;
                                    case SHOW_LOG:
                                        isShowLog = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "can not read debug file", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the file is logged, and init goes on with the flags
            // unchanged.
            Logger.e(TAG, e);
        }

        terminalInfo = TerminalUtils.getTerminalInfo(context, appId, channelId);
        statisticsInfo = TerminalUtils.terminalInfo2StatisticsInfo(terminalInfo);
        // Set only at the end, so if building the terminal info throws, a later init call runs
        // again.
        mInited = true;
    }

    public TerminalInfo getTerminalInfo() {
        return terminalInfo;
    }

    public StatisticsInfo getStatisticsInfo() {
        return statisticsInfo;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getUserExtend() {
        return userExtend;
    }

    public void setUserExtend(String userExtend) {
        this.userExtend = userExtend;
    }

    /**
     * The file only ever turns the flags on, so a false set before init can still be switched to
     * true when init reads the file.
     */
    public void setTest(boolean test) {
        this.isTest = test;
    }

    public void setShowLog(boolean showLog) {
        this.isShowLog = showLog;
    }

    public boolean isTest() {
        return isTest;
    }

    public boolean isShowLog() {
        return isShowLog;
    }
}
