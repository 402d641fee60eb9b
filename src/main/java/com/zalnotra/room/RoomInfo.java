/*
 * Holds one shared instance with the serial and company id of the last joined room, both starting
 * as empty strings.
 */
package com.zalnotra.room;

/**
 * Serial and company id of the room joined last, as the TalkCloud SDK reported them.
 */
public class RoomInfo {

    private static volatile RoomInfo mInstance;

    private String serial = "";
    private String companyid = "";

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static RoomInfo getInstance() {
        if (mInstance == null) {
            synchronized (RoomInfo.class) {
                if (mInstance == null) {
                    mInstance = new RoomInfo();
                }
            }
        }
        return mInstance;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Stores whatever is given, including null, which getSerial then returns.
     */
    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }
}
