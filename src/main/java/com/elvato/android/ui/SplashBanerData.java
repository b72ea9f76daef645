/*
 * Holds one banner entry for a splash screen: a drawable resource id or an image URL, an optional
 * title and a view-type code. getData returns the built-in set of entries.
 */
package com.elvato.android.ui;

import com.elvato.android.R;

import java.util.ArrayList;
import java.util.List;

public class SplashBanerData {
    public int viewType;
    public String imageUrl;
    public Integer imageRes;
    public String title;


    /**
     * Sets only the resource id, title and view type; imageUrl stays null.
     */
    public SplashBanerData(Integer imageRes, String title, int viewType) {
        this.imageRes = imageRes;
        this.title = title;
        this.viewType = viewType;
    }

    /**
     * Each call builds a new list with two resource-image entries, both with a null title and view
     * type 1.
     */
    public static List<SplashBanerData> getData() {
        List<SplashBanerData> mData = new ArrayList<>();
        mData.add(new SplashBanerData(R.mipmap.table_plaque_1, null, 1));
        mData.add(new SplashBanerData(R.mipmap.table_plaque_2, null, 1));
        return mData;
    }
}
