/*
 * One image on the server: an id and an image URL, both read-only and tagged with ValueFrom keys.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 服务器上的一张图片(酒店图片列表的一项)
 */
public class RemoteImageEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;
    @ValueFrom(key = "imgUrl")
    private String imgUrl;

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
