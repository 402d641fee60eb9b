// Stand-in for the TalkCloud room SDK (com.talkcloud.room.TKRoomManager), a host with its own room
// UI that is not rebuilt here. It does the plain part from its input: a join or a playback checks
// the room serial and hands back a room (properties and members) with the joining user in it; an
// MP4 playback takes the URL; leaving the room tells the room observer.
package com.talkcloud.room;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TKRoomManager {

    public static final int ROLE_STUDENT = 2;

    /** Result codes of the join calls. */
    public static final int OK = 0;
    public static final int ERROR_SERIAL = 4007;
    public static final int ERROR_PATH = 4008;

    /** Told when the joined room ends (the host's room UI calls leaveRoom). */
    public interface RoomObserver {
        void onRoomLeaved();
    }

    private static volatile TKRoomManager instance;

    private RoomUser mySelf = new RoomUser("", ROLE_STUDENT, "");
    private final List<RoomUser> users = new ArrayList<>();
    private JSONObject roomProperties;
    private String playingUrl;
    private RoomObserver observer;

    public static TKRoomManager getInstance() {
        if (instance == null) {
            synchronized (TKRoomManager.class) {
                if (instance == null) {
                    instance = new TKRoomManager();
                }
            }
        }
        return instance;
    }

    public void setRoomObserver(RoomObserver observer) {
        this.observer = observer;
    }

    /** Live room: the serial must be a room number (digits only). */
    public int joinRoom(String serial, String password, String userId, int role, String nickName) {
        if (!isSerial(serial)) return ERROR_SERIAL;
        enter(new RoomUser(userId, role, nickName), serial, "live", null);
        return OK;
    }

    /** Recorded room: the serial must be a room number and the record path must be given. */
    public int joinPlayBackRoom(String domain, String path, String serial, String recordTitle) {
        if (!isSerial(serial)) return ERROR_SERIAL;
        if (path == null || path.isEmpty()) return ERROR_PATH;
        enter(new RoomUser("playback_" + serial, ROLE_STUDENT, recordTitle), serial, "playback", path);
        return OK;
    }

    /** The host's own player plays an MP4 at the given http(s) URL. */
    public int playMp4(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return ERROR_PATH;
        playingUrl = url;
        return OK;
    }

    public void leaveRoom() {
        if (roomProperties == null) return;
        roomProperties = null;
        users.clear();
        if (observer != null) observer.onRoomLeaved();
    }

    public RoomUser getMySelf() {
        return mySelf;
    }

    /** Members of the joined room; empty when no room is joined. */
    public List<RoomUser> getUsers() {
        return new ArrayList<>(users);
    }

    /** serial, companyid, type and path of the joined room; null when no room is joined. */
    public JSONObject getRoomProperties() {
        return roomProperties;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    private void enter(RoomUser user, String serial, String type, String path) {
        mySelf = user;
        users.clear();
        users.add(user);
        try {
            JSONObject properties = new JSONObject();
            properties.put("serial", serial);
            // Rooms of one account share its company id; the stand-in keeps one account.
            properties.put("companyid", "1");
            properties.put("type", type);
            if (path != null) properties.put("path", path);
            roomProperties = properties;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isSerial(String serial) {
        return serial != null && serial.matches("[0-9]+");
    }
}
