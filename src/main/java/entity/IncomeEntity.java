/*
 * Holds one income record tied to a merchant and an order, with its completion time and money
 * amounts, each bound to a response key by ValueFrom. It relies on the inherited parse and keeps
 * every value, amounts included, as raw strings.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

public class IncomeEntity extends BaseEntity {

    @ValueFrom(key = "merchantId")
    private String merchantId;//商家id
    @ValueFrom(key = "orderNumber")
    private String orderNumber;//订单号
    @ValueFrom(key = "completeTime")
    private String completeTime;//订单完成时间
    /**
     * The amounts stay as strings; nothing here checks that branchAmount or incomeMoney add up to
     * orderTotal.
     */
    @ValueFrom(key = "orderTotal")
    private String orderTotal;//订单金额
    @ValueFrom(key = "branchAmount")
    private String branchAmount;//分店收入金额
    /**
     * Returned unchanged by its getter, with no formatting or rounding applied.
     */
    @ValueFrom(key = "incomeMoney")
    private String incomeMoney;//余额、佣金收入

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getBranchAmount() {
        return branchAmount;
    }

    public void setBranchAmount(String branchAmount) {
        this.branchAmount = branchAmount;
    }

    public String getIncomeMoney() {
        return incomeMoney;
    }

    public void setIncomeMoney(String incomeMoney) {
        this.incomeMoney = incomeMoney;
    }
}
