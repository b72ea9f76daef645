package com.elvato.android.utils;

import android.content.Context;

import com.elvato.android.network.entity.StatisticsInfo;
import com.elvato.android.network.entity.TerminalInfo;

import java.util.Arrays;

public class TerminalUtils {

    /**
     * Takes the device profile (version code, brand, model, OS level, SDK version 111, network
     * state, stored "UID") from the ad library's GlobalConfig, which computes the same profile.
     * Its init runs only once, so calling it here first or after the ad manager gives the same
     * values.
     */
    public static TerminalInfo getTerminalInfo(Context context, String appId, String channel) {
        com.norroro.iadsdk.GlobalConfig sdkConfig = com.norroro.iadsdk.GlobalConfig.getInstance();
        sdkConfig.init(context, null, appId, null, channel);
        com.norroro.iadsdk.network.entity.TerminalInfo sdkInfo = sdkConfig.getTerminalInfo();
        TerminalInfo terminalInfo = new TerminalInfo();
        terminalInfo.setAppId(appId);
        terminalInfo.setCh(channel);
        terminalInfo.setAppVer(sdkInfo.appVersionCode);
        terminalInfo.setSdkVer(sdkInfo.sdkVersion);
        terminalInfo.setBrand(sdkInfo.brand);
        terminalInfo.setDevice(sdkInfo.model);
        terminalInfo.setOsVer(sdkInfo.osVersion);
        terminalInfo.setNetwork(sdkInfo.networkType);
        terminalInfo.setUid(sdkInfo.getUid());
        return terminalInfo;
    }

    /**
     * The versions list is positional: [osVer, appVer, sdkVer].
     */
    public static StatisticsInfo terminalInfo2StatisticsInfo(TerminalInfo terminalInfo) {
        StatisticsInfo statisticsInfo = new StatisticsInfo();
        statisticsInfo.setA(terminalInfo.getAppId());
        statisticsInfo.setC(terminalInfo.getCh());
        statisticsInfo.setV(Arrays.asList(terminalInfo.getOsVer(), terminalInfo.getAppVer(), terminalInfo.getSdkVer()));
        statisticsInfo.setB(terminalInfo.getBrand());
        statisticsInfo.setD(terminalInfo.getDevice());
        statisticsInfo.setN(terminalInfo.getNetwork());
        statisticsInfo.setU(terminalInfo.getUid());
        return statisticsInfo;
    }
}
