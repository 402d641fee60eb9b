package com.zalnotra.room;

/**
 * What RoomClient tells the screen that asked for a room: the join failed (with the SDK's code),
 * or the joined room ended.
 */
public interface MeetingNotify {

    void onJoinRoomFailed(int code);

    void onRoomLeft();
}
