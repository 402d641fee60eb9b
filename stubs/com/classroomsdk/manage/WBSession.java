// Stand-in for the TalkCloud whiteboard session (com.classroomsdk.manage.WBSession). The whiteboard
// is part of the host's room UI and is not rebuilt, so releasing holds nothing to free; the
// singleton can be reset.
package com.classroomsdk.manage;

public class WBSession {

    private static volatile WBSession instance;

    public static WBSession getInstance() {
        if (instance == null) {
            synchronized (WBSession.class) {
                if (instance == null) {
                    instance = new WBSession();
                }
            }
        }
        return instance;
    }

    public void onRelease() {
    }

    public void resetInstance() {
        instance = null;
    }
}
