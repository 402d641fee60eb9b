// Stand-in for the TalkCloud SDK's room member (com.talkcloud.room.RoomUser): a room user with
// its peer id, role and nickname, as the SDK hands it back for the members of a joined room.
package com.talkcloud.room;

public class RoomUser {

    private final String peerId;
    private final int role;
    private final String nickName;

    public RoomUser(String peerId, int role, String nickName) {
        this.peerId = peerId;
        this.role = role;
        this.nickName = nickName;
    }

    public String getPeerId() {
        return peerId;
    }

    public int getRole() {
        return role;
    }

    public String getNickName() {
        return nickName;
    }
}
