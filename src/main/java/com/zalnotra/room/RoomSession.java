package com.zalnotra.room;

import com.talkcloud.room.RoomUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of the joined room. memberList stays the same list object; RoomClient refills it, so
 * an adapter built on it sees the current members.
 */
public class RoomSession {

    public static final List<RoomUser> memberList = new ArrayList<>();

    private static volatile RoomSession mInstance;

    public static RoomSession getInstance() {
        if (mInstance == null) {
            synchronized (RoomSession.class) {
                if (mInstance == null) {
                    mInstance = new RoomSession();
                }
            }
        }
        return mInstance;
    }

    public void resetInstance() {
        memberList.clear();
        mInstance = null;
    }
}
