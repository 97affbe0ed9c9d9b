package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 商品订单
 */
public class GoodsOrderEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;//订单id
    @ValueFrom(key = "state")
    private Integer state;//0待付款 1待发货 2待收货 3待评价 4已完成 5已取消

    public String getId() {
        return id;
    }

    public int getState() {
        return state == null ? 0 : state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
