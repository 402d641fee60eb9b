/*
 * Holds the server endpoints used by TKLiveApi and builds the query-string URL for the web form
 * page. Every URL is derived from BASE_URL, which joins the SDK's request scheme with
 * RoomClient.webServer. getLiveFormUrl adds the current room and user values, read at call time,
 * to that base.
 */
package com.zalnotra.ui.live.helper;

import com.classroomsdk.Config;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomInfo;
import com.talkcloud.room.TKRoomManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TKLiveConstants {

    /**
     * Static final, so it is computed once when this class is first initialized; a later change to
     * RoomClient.webServer does not reach BASE_URL or any endpoint built from it.
     */
    public static final String BASE_URL =  Config.REQUEST_HEADERS + RoomClient.webServer;

    public static final String URL_LIVE_SIGN_IN = BASE_URL + "/ClientAPI/signIn";// 签到接口
    public static final String URL_LIVE_QA_LIST = BASE_URL + "/ClientAPI/qaList";// 问答接口
    public static final String URL_LIVE_ASK_QUESTION = BASE_URL + "/ClientAPI/askQuestion";// 提问接口
    public static final String URL_WEB_FORM_VERSION = BASE_URL + "/ClientAPI/getWebFormVersion";// 获取web表单版本号
    public static final String URL_WEB_FORM_SUBMIT = BASE_URL + "/ClientAPI/submitForm";// web表单提交数据接口
    public static final String URL_WEB_FORM_ANSWER_REVIEW = BASE_URL + "/ClientAPI/answerReview";// web表单答案查看接口
    public static final String URL_LIVE_ONLINE_NUMBER = BASE_URL + "/ClientAPI/serialOnlineNumber";// 获取当前房间在线人数

    /**
     * Builds the form page URL for a WebView. The host address and the user name are
     * percent-encoded; every other value is appended as given.
     */
    public static String getLiveFormUrl(String filePath,String action ,String formId,String formNumber,String formType,String lang) {
        // The trailing "?" is already in place, so the first parameter below is appended without
        // "&".
        String url = BASE_URL + "/static/" + filePath + "/index.html?";
        StringBuilder sb = new StringBuilder(url);
        try {
            // Encoded because the host is passed as a query value and contains characters such as
            // ":" and "/".
            String hostAddress = URLEncoder.encode(BASE_URL , "UTF-8");
            sb.append("client_type=").append("app")
                    .append("&mode=").append(action)
                    .append("&host_address=").append(hostAddress)
                    .append("&form_type=").append(formType)
                    .append("&lang=").append(lang)
                    .append("&form_id=").append(formId)
                    .append("&user_id=").append(TKRoomManager.getInstance().getMySelf().getPeerId())
                    .append("&role=").append(TKRoomManager.getInstance().getMySelf().getRole())
                    .append("&companyid=").append(RoomInfo.getInstance().getCompanyid())
                    .append("&form_number=").append(formNumber)
                    .append("&serial=").append(RoomInfo.getInstance().getSerial())
                    .append("&user_name=").append(URLEncoder.encode(TKRoomManager.getInstance().getMySelf().getNickName(), "UTF-8"))
                    .append("&startTime=").append(System.currentTimeMillis() / 1000);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch should not run; if
            // it did, the URL would stop at whatever was appended before the failure.
            e.printStackTrace();
        }
        return sb.toString();
    }

}
