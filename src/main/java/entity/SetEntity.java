/*
 * Declares an entity type with no fields or methods of its own, inheriting everything from
 * BaseEntity.
 */
package entity;

import base.BaseEntity;

public class SetEntity extends BaseEntity {
}
