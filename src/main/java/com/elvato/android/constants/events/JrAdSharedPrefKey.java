/*
 * Key names under which user ids are stored in shared preferences.
 */
package com.elvato.android.constants.events;

public class JrAdSharedPrefKey {

    public static final String UID = "UID";
    public static final String QDB_UID = "QDB_UID";
}
