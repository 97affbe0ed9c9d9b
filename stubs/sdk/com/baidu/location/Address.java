package com.baidu.location;

/** Stand-in for the Baidu location SDK: the address of a fix. */
public class Address {
    public final String address;

    public Address(String address) {
        this.address = address;
    }
}
