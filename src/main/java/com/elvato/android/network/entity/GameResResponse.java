package com.elvato.android.network.entity;

import java.util.List;

/**
 * Game resource list answer. dataStr keeps the raw "data" text next to the parsed list.
 */
public class GameResResponse extends BaseResponse {

    private List<GameResourcesVO> data;
    private String dataStr;

    public List<GameResourcesVO> getData() {
        return data;
    }

    public void setData(List<GameResourcesVO> data) {
        this.data = data;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }
}
