/*
 * Holds two read-only strings about an activity a product joins, each tagged with a ValueFrom key
 * equal to its own name; no setters exist here.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 商品参与的活动
 */
public class ActivityEntity extends BaseEntity {

    @ValueFrom(key = "activityName")
    private String activityName;//活动名称
    @ValueFrom(key = "activityContent")
    private String activityContent;//活动内容

    public String getActivityName() {
        return activityName;
    }

    public String getActivityContent() {
        return activityContent;
    }
}
