/*
 * Holds one image URL, tagged with the url key and read-only, since there is no setter.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 房型的一张图片(imgList的一项)
 */
public class ImageEntity extends BaseEntity {

    @ValueFrom(key = "url")
    private String url;

    public String getUrl() {
        return url;
    }
}
