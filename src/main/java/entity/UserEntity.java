/*
 * The logged-in merchant user: five strings tagged with ValueFrom keys, plus isLogin and loginWay,
 * which carry no key and are set only through setters. Of the tagged fields, only contactPhone has
 * a setter, so the phone can be replaced after parsing while the others keep their parsed values.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 当前登录的商家用户，从登录返回的数据解析
 */
public class UserEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;//用户id
    @ValueFrom(key = "merchantId")
    private String merchantId;//商家id
    @ValueFrom(key = "account")
    private String account;//账号
    @ValueFrom(key = "contactPhone")
    private String contactPhone;//绑定手机
    @ValueFrom(key = "merchantName")
    private String merchantName;//商家名称
    /**
     * isLogin and loginWay have setters but no getters in this class, so only code inside it can
     * read them.
     */
    private boolean isLogin;
    private int loginWay;//0 账号，1 QQ，2 微信

    public String getId() {
        return id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getAccount() {
        return account;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }
}
