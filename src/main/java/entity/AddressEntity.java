/*
 * Holds a region code and its name, and splits the code into three two-digit parts using integer
 * division and remainder.
 */
package entity;

/**
 * 行政区划：6位代码，前两位为省，中间两位为市，后两位为区县
 */
public class AddressEntity {

    private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getP1() {
        return code / 10000;
    }

    /**
     * Example: for code 440305, getP1 gives 44; here 440305 / 100 = 4403 and 4403 % 100 = 3; getP3
     * gives 5.
     */
    public int getP2() {
        return code / 100 % 100;
    }

    public int getP3() {
        return code % 100;
    }
}
