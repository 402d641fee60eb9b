package com.zalnotra.room;

import android.app.Activity;

import com.talkcloud.room.RoomUser;
import com.talkcloud.room.TKRoomManager;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The app's way into the TalkCloud SDK: joins a live room or a recorded one, hands an MP4 to the
 * SDK's player, keeps RoomInfo and RoomSession in step with the joined room and tells the notify
 * when a join fails or the room ends. The SDK shows its own room UI over the given activity.
 */
public class RoomClient implements TKRoomManager.RoomObserver {

    /** Host (and port) of the TalkCloud web server that TKLiveConstants builds its URLs on. */
    public static String webServer = "global.talk-cloud.net";

    private static volatile RoomClient mInstance;

    private MeetingNotify notify;

    public static RoomClient getInstance() {
        if (mInstance == null) {
            synchronized (RoomClient.class) {
                if (mInstance == null) {
                    mInstance = new RoomClient();
                }
            }
        }
        return mInstance;
    }

    public void setNotify(MeetingNotify notify) {
        this.notify = notify;
    }

    /** params: serial, password (optional), userrole, nickname, userid. */
    public void joinRoom(Activity activity, Map<String, Object> params) {
        Object role = params.get("userrole");
        TKRoomManager.getInstance().setRoomObserver(this);
        int code = TKRoomManager.getInstance().joinRoom(text(params.get("serial")), text(params.get("password")),
                text(params.get("userid")),
                role == null ? TKRoomManager.ROLE_STUDENT : Integer.parseInt(role.toString()),
                text(params.get("nickname")));
        joined(code);
    }

    /** params: domain, path, serial, recordtitle. */
    public void joinPlayBackRoom(Activity activity, Map<String, Object> params) {
        TKRoomManager.getInstance().setRoomObserver(this);
        int code = TKRoomManager.getInstance().joinPlayBackRoom(text(params.get("domain")), text(params.get("path")),
                text(params.get("serial")), text(params.get("recordtitle")));
        joined(code);
    }

    /** The SDK's player plays the MP4; no room is joined. */
    public void joinPlayMp4Back(Activity activity, String url) {
        int code = TKRoomManager.getInstance().playMp4(url);
        if (code != TKRoomManager.OK && notify != null) notify.onJoinRoomFailed(code);
    }

    public void leaveRoom() {
        TKRoomManager.getInstance().leaveRoom();
    }

    @Override
    public void onRoomLeaved() {
        RoomSession.memberList.clear();
        if (notify != null) notify.onRoomLeft();
    }

    public void resetInstance() {
        TKRoomManager.getInstance().setRoomObserver(null);
        mInstance = null;
    }

    private void joined(int code) {
        if (code != TKRoomManager.OK) {
            if (notify != null) notify.onJoinRoomFailed(code);
            return;
        }
        JSONObject properties = TKRoomManager.getInstance().getRoomProperties();
        RoomInfo.getInstance().setSerial(properties.optString("serial"));
        RoomInfo.getInstance().setCompanyid(properties.optString("companyid"));
        // Members grouped by role, so the member list shows one heading per role.
        List<RoomUser> users = TKRoomManager.getInstance().getUsers();
        Collections.sort(users, new Comparator<RoomUser>() {
            @Override
            public int compare(RoomUser a, RoomUser b) {
                return Integer.compare(a.getRole(), b.getRole());
            }
        });
        RoomSession.memberList.clear();
        RoomSession.memberList.addAll(users);
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
