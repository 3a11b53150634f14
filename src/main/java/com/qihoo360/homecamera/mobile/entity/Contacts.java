/*
 * Serializable holder of a picked contact's name and phone number with plain accessors; the fixed
 * serialVersionUID keeps saved forms readable while the fields stay the same.
 */
package com.qihoo360.homecamera.mobile.entity;

import java.io.Serializable;

/**
 * A contact picked from the phone book.
 */
public class Contacts implements Serializable {

    private static final long serialVersionUID = 2719536413302841245L;

    private String name;

    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
