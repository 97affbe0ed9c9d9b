/*
 * Holds one order category with its type code, display name, and unread counts for the user side
 * and the merchant side. Each field is bound to a response key by ValueFrom.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

public class OrderListInfo extends BaseEntity {
    @ValueFrom(key = "orderType")
    private String orderType;
    @ValueFrom(key = "orderTypeName")
    private String orderTypeName;
    /**
     * The unread counts are strings; a caller must parse them before comparing them with zero.
     */
    @ValueFrom(key = "usersUnreadNum")
    private String usersUnreadNum;
    @ValueFrom(key = "merchantUnreadNum")
    private String merchantUnreadNum;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderTypeName() {
        return orderTypeName;
    }

    public void setOrderTypeName(String orderTypeName) {
        this.orderTypeName = orderTypeName;
    }

    public String getUsersUnreadNum() {
        return usersUnreadNum;
    }

    public void setUsersUnreadNum(String usersUnreadNum) {
        this.usersUnreadNum = usersUnreadNum;
    }

    public String getMerchantUnreadNum() {
        return merchantUnreadNum;
    }

    public void setMerchantUnreadNum(String merchantUnreadNum) {
        this.merchantUnreadNum = merchantUnreadNum;
    }
}
