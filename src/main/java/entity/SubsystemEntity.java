/*
 * One home-page entry: an image resource id, a label and an int which, all set through setters.
 * The defaults are 0 and null.
 */
package entity;

/**
 * 主页上的一个子系统入口
 */
public class SubsystemEntity {

    private int imgId;
    private String name;
    private int which;

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWhich() {
        return which;
    }

    public void setWhich(int which) {
        this.which = which;
    }
}
