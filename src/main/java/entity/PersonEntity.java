/*
 * A guest record with four mutable fields, filled through setters. phone has a setter but no
 * getter, so code outside this class cannot read it back. idNumber and roomNo are stored as given,
 * with no format check.
 */
package entity;

/**
 * 入住人：确认入住页由订单的逗号分隔字段拆出。
 */
public class PersonEntity {

    private String name;
    private String phone;
    private String idNumber;
    private String roomNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }
}
