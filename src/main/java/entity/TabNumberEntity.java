/*
 * Holds review counts split into good, middling and poor, plus a total, each read from its own
 * response key. Every count starts as "0", so a new instance shows zero instead of null before any
 * data arrives.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 评价数量统计
 */
public class TabNumberEntity extends BaseEntity {
    /**
     * The "0" initial value is what the getter returns until parse or a setter supplies another
     * string.
     */
    @ValueFrom(key = "goodNumber")
    private String goodNumber = "0";//好评的数量
    /**
     * Stored separately from the three split counts; nothing here checks that they add up to this
     * total.
     */
    @ValueFrom(key = "scoreNumber")
    private String scoreNumber = "0";//评论总数
    @ValueFrom(key = "differenceNumber")
    private String differenceNumber = "0";//差评的数量
    @ValueFrom(key = "generalNumber")
    private String generalNumber = "0";//中评的数量

    public String getGoodNumber() {
        return goodNumber;
    }

    public void setGoodNumber(String goodNumber) {
        this.goodNumber = goodNumber;
    }

    public String getScoreNumber() {
        return scoreNumber;
    }

    public void setScoreNumber(String scoreNumber) {
        this.scoreNumber = scoreNumber;
    }

    public String getDifferenceNumber() {
        return differenceNumber;
    }

    public void setDifferenceNumber(String differenceNumber) {
        this.differenceNumber = differenceNumber;
    }

    public String getGeneralNumber() {
        return generalNumber;
    }

    public void setGeneralNumber(String generalNumber) {
        this.generalNumber = generalNumber;
    }
}
