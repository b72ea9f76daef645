/*
 * Holds SDK settings shared across the process: the app id, the signing secret, the debug and log
 * flags read from a debug file, and a device profile built once in init. init fills TerminalInfo
 * from the package manager, Build, the current connectivity and a stored or newly generated uid,
 * then copies the same values into InitParams. JrAdManager reads getTerminalInfo for its config
 * request, and JrIadSdk also reads appId and signSecret to sign game launches, so init must run
 * before those calls.
 */
package com.norroro.iadsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.norroro.iadsdk.ad.platform.AdLog;
import com.norroro.iadsdk.network.entity.InitParams;
import com.norroro.iadsdk.network.entity.TerminalInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class GlobalConfig {
    /**
     * Created lazily by getInstance, and every caller shares this one object.
     */
    public static GlobalConfig instance;
    /**
     * Set only at the very end of init; once it is true, later init calls return at once and their
     * arguments are ignored.
     */
    public boolean initialized = false;
    public boolean debugMode = false;
    public String appId;
    public String signSecret;
    public boolean logEnabled = false;
    public InitParams initParams;
    public TerminalInfo terminalInfo;
    /**
     * Written by JrIadSdk when a game launch answer carries a non-empty extend, and kept until the
     * next such answer.
     */
    public String extend;

    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    /**
     * Needs a non-null context, because the package manager lookup below is not guarded; the debug
     * file, version, network and uid steps each fall back to a value and do not throw.
     */
    public void init(Context context, String iadId, String appId, String signSecret, String channel) {
        if (initialized) {
            return;
        }
        this.appId = appId;
        this.signSecret = signSecret;
        // network state: 0 none, 1 unknown, 2 2G, 3 3G, 4 4G and newer, 5 wifi
        int networkState = 2;
        // Any failure while reading the debug file is logged and leaves both flags false, and init
        // carries on.
        try{
            String debugFilePath=AdLog.getSdkDir(context)+ File.separator+"hjdebug.txt";

            if(AdLog.fileExists(debugFilePath,false)){
                byte[] debugBytes = AdLog.readFile(debugFilePath);
                if(debugBytes!=null) {
                    String content = new String(debugBytes);
                    if (!AdLog.isEmpty(content)) {
                        // Flags are lowercased and split on commas without trimming, so "D,L" sets
                        // both debugMode and logEnabled, while "d, l" sets only debugMode because
                        // " l" matches no case; a trailing newline spoils the last token the same
                        // way, and unknown tokens are skipped.
                        String flags = content.toLowerCase();
                        try {
                            for (String key : flags.split(",")) {
                                switch (key) {
                                    case "d":
                                    case "t":
                                        this.debugMode = true;
                                        break;
                                    case "l":
                                        this.logEnabled = true;
                                        break;
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("GlobalConfig", "can not read debug file", ex);
                        }
                    }
                }
            }

        }catch(Exception e){
            AdLog.logError("GlobalConfig",null,e);
        }
        TerminalInfo terminalInfo = new TerminalInfo();
        terminalInfo.appId = appId;
        terminalInfo.channel = channel;
        terminalInfo.osVersion = Build.VERSION.SDK_INT;
        int versionCode;
        try {
            // Falls back to 0 when the package lookup fails, so appVersionCode is 0 and not
            // missing.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AdLog.logError("TerminalUtils", null, e);
            versionCode = 0;
        }
        terminalInfo.appVersionCode = versionCode;
        terminalInfo.brand = Build.BRAND;
        terminalInfo.model = Build.MODEL;
        terminalInfo.sdkVersion = 111;
        // Order of resolution: with no ConnectivityManager, or no available active network, the
        // state is 0; a Wi-Fi network that is connected or connecting gives 5; otherwise the
        // telephony type decides, giving 0 with no TelephonyManager and 1 when READ_PHONE_STATE is
        // not granted.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State state;
                if (wifiInfo != null && (state = wifiInfo.getState()) != null
                        && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    networkState = 5;
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED) {
                            int networkType = telephonyManager.getNetworkType();
                            // Types 19 and 20 go straight to 4. In the switch, 13 gives 4 and the
                            // second group gives 3. The first group breaks and keeps the initial
                            // 2, and any other type, for example 0, gives 1.
                            if (networkType != 19 && networkType != 20) {
                                switch (networkType) {
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 7:
                                    case 11:
                                        break;
                                    case 3:
                                    case 5:
                                    case 6:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 12:
                                    case 14:
                                    case 15:
                                        networkState = 3;
                                        break;
                                    case 13:
                                        networkState = 4;
                                        break;
                                    default:
                                        networkState = 1;
                                        break;
                                }
                            } else {
                                networkState = 4;
                            }
                        } else {
                            networkState = 1;
                        }
                    } else {
                        networkState = 0;
                    }
                }
            } else {
                networkState = 0;
            }
        } else {
            networkState = 0;
        }
        terminalInfo.networkType = networkState;
        // A stored uid is reused, and a blank or absent one is replaced by a random UUID; either
        // value is then written under "UID" in the com.norroro.iadsdk preferences.
        String uid = AdLog.getPreference(context, "UID", null);
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
        }
        AdLog.saveEditor(context.getSharedPreferences("com.norroro.iadsdk", Context.MODE_PRIVATE).edit()
                .putString("UID", uid), true);
        terminalInfo.uid = uid;
        // The profile is assigned only after the uid is set, so the field is never left holding a
        // partly filled object.
        this.terminalInfo = terminalInfo;

        // InitParams copies the profile, and versions is a three-element list in the order
        // osVersion, appVersionCode, sdkVersion, for example [SDK_INT, versionCode, 111].
        InitParams initParams = new InitParams();
        initParams.appId = terminalInfo.appId;
        initParams.channel = terminalInfo.channel;
        ArrayList<Integer> list = new ArrayList<>();
        list.add(terminalInfo.osVersion);
        list.add(terminalInfo.appVersionCode);
        list.add(terminalInfo.sdkVersion);
        initParams.versions = list;
        initParams.brand = terminalInfo.brand;
        initParams.model = terminalInfo.model;
        initParams.networkType = terminalInfo.networkType;
        initParams.uid = terminalInfo.getUid();
        this.initParams = initParams;
        // Set last, so an exception escaping any earlier step leaves initialized false, and a
        // later call runs init again.
        this.initialized = true;
    }

    public TerminalInfo getTerminalInfo() {
        return terminalInfo;
    }
}
