/*
 * One room in the room-state list: id, state, room number, room type and floor, plus a local
 * selection flag. The floor and room number stay strings, and only isSelected can be changed.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

/**
 * 房间（房态列表的一项）
 */
public class RoomStateEntity extends BaseEntity {

    @ValueFrom(key = "id")
    private String id;
    /**
     * Starts at 0, which is none of the codes 1 to 3, so a room whose state is never filled reads
     * as 0 from getState.
     */
    @ValueFrom(key = "state")
    private Integer state = 0;//1空闲 2已预订 3已下架
    @ValueFrom(key = "roomNo")
    private String roomNo;//房间号
    @ValueFrom(key = "roomType")
    private String roomType;//房型
    @ValueFrom(key = "stairs")
    private String stairs;//楼层
    /**
     * Carries no key and starts false; setIsSelected is its only writer.
     */
    private boolean isSelected = false;

    public String getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getStairs() {
        return stairs;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
