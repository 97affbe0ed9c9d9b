package entity;

import base.BaseEntity;

/**
 * 商品所属商家
 */
public class MerchantEntity extends BaseEntity {
}
