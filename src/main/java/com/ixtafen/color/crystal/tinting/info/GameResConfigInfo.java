/*
 * Top-level resource config: a version, a stop-update flag and three lists of entry metadata,
 * topics and recommended strings; addExtra and addTopic simply append.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.util.ArrayList;
import java.util.List;

public class GameResConfigInfo {
    /**
     * 版本号
     */
    public int version = 0;
    /**
     * 是否停止更新
     */
    public boolean isStopUpdate = false;

    public List<ExtrasInfo> extras = new ArrayList<>();
    public List<TopicsInfo> topics = new ArrayList<>();
    public List<String> recommends = new ArrayList<>();

    public void addExtra(ExtrasInfo extrasInfo) {
        extras.add(extrasInfo);
    }

    public void addTopic(TopicsInfo topicsInfo) {
        topics.add(topicsInfo);
    }
}
