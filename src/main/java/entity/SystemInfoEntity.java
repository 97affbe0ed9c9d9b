/*
 * One system message with a title, a digest and an add time, all read-only strings tagged with
 * ValueFrom keys.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 消息中心的一条系统消息
 */
public class SystemInfoEntity extends BaseEntity {

    @ValueFrom(key = "title")
    private String title;//标题
    @ValueFrom(key = "digest")
    private String digest;//摘要
    /**
     * Utils' date helpers accept this directly, because toMillis treats a digit-only string as
     * milliseconds.
     */
    @ValueFrom(key = "addTime")
    private String addTime;//发布时间，毫秒

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getAddTime() {
        return addTime;
    }
}
