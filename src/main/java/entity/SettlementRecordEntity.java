/*
 * Holds one settlement record made of a statistics time and a summed amount. Both values are read
 * as raw strings through ValueFrom.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

public class SettlementRecordEntity extends BaseEntity {
    @ValueFrom(key = "statisticsTime")
    private String statisticsTime;
    /**
     * Kept as text; a caller must parse it before doing any arithmetic.
     */
    @ValueFrom(key = "sumOperate")
    private String sumOperate;

    public String getSumOperate() {
        return sumOperate;
    }

    public void setSumOperate(String sumOperate) {
        this.sumOperate = sumOperate;
    }

    public String getStatisticsTime() {
        return statisticsTime;
    }

    public void setStatisticsTime(String statisticsTime) {
        this.statisticsTime = statisticsTime;
    }
}
