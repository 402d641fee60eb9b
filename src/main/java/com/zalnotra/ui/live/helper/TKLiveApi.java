/*
 * Builds and sends the live-room HTTP requests for questions and answers, sign-in, web forms and
 * the online count through one shared instance. Each method fills a RequestParams with the room
 * serial or company id from RoomInfo and the local user's peer id, role or nickname from
 * TKRoomManager. It then passes the params and an endpoint from TKLiveConstants to HttpHelp, which
 * reports back through the caller's ResponseCallBack. No state is kept between calls; room and
 * user values are read fresh each time.
 */
package com.zalnotra.ui.live.helper;

import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.utils.TKLog;
import com.loopj.android.http.RequestParams;
import com.zalnotra.room.RoomInfo;
import com.talkcloud.room.TKRoomManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKLiveApi {

    /**
     * Volatile so the unlocked null check in getInstance never sees a half-built object published
     * by another thread.
     */
    private volatile static TKLiveApi mInstance ;

    /**
     * Throws once an instance is stored, so only the first construction through getInstance can
     * succeed.
     */
    private TKLiveApi(){
        if(mInstance != null){
            throw new RuntimeException("TKLiveApi instance is exist!");
        }
    }

    /**
     * Double-checked locking: the outer test skips the lock after creation, and the inner test
     * under the class lock stops two threads that both saw null from each constructing one.
     */
    public static TKLiveApi getInstance() {
        if (mInstance == null) {
            synchronized (TKLiveApi.class){
                if(mInstance == null){
                    mInstance = new TKLiveApi();
                }
            }
        }
       return mInstance;
    }

    /**
     * type must be non-null because equals is called on it. "type_my_question" filters by the
     * local peer id, "type_published_question" adds isPublish=1, and any other value sends neither
     * filter.
     */
    public void requestQAData(String type, int pageNum, ResponseCallBack mResponseCallBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("pageNum", pageNum);
        params.put("listOrder", 0);
        params.put("pageListOrder", 1);
        if (type.equals("type_my_question")) {
            params.put("userId", TKRoomManager.getInstance().getMySelf().getPeerId());
        } else if (type.equals("type_published_question")) {
            params.put("isPublish", 1);
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_QA_LIST,params,mResponseCallBack);
    }

    public void requestAskQuestion(String content, ResponseCallBack mResponseCallBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("userId", TKRoomManager.getInstance().getMySelf().getPeerId());
        params.put("userRoleId", TKRoomManager.getInstance().getMySelf().getRole());
        params.put("userName", TKRoomManager.getInstance().getMySelf().getNickName());
        params.put("content", content);
        HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_ASK_QUESTION,params,mResponseCallBack);
    }

    /**
     * Keys here are lowercase (userid, userroleid, username), unlike the camelCase keys in
     * requestAskQuestion; keep each endpoint's spelling as it is.
     */
    public void requestSignIn(String signinID, ResponseCallBack mResponseCallBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("signinid", signinID);
        params.put("userid", TKRoomManager.getInstance().getMySelf().getPeerId());
        params.put("userroleid", TKRoomManager.getInstance().getMySelf().getRole());
        params.put("username", TKRoomManager.getInstance().getMySelf().getNickName());
        HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_SIGN_IN,params,mResponseCallBack);
    }


    /**
     * Plain GET with no parameters.
     */
    public void getWebFormVersion(ResponseCallBack mResponseCallBack){
        HttpHelp.getInstance().onGet(TKLiveConstants.URL_WEB_FORM_VERSION,mResponseCallBack);
    }


    public void requestSubmitForm(String fromId , String formNumber, String lang,JSONObject mAnswer,ResponseCallBack mResponseCallBack){
        RequestParams params = new RequestParams();
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("type",0);
        params.put("formid",fromId);
        params.put("userid",TKRoomManager.getInstance().getMySelf().getPeerId());
        params.put("lang",lang);
        params.put("form_number",formNumber);
        params.put("serial",RoomInfo.getInstance().getSerial());
        // A missing or non-array "answer" throws JSONException, which is only printed; the post
        // below still goes out with the params added so far.
        try {
            if (mAnswer != null) {
                JSONArray data = mAnswer.getJSONArray("answer");
                for(int i = 0;i < data.length();i++){

                    Object obj = data.get(i);
                    // Flattens one level of nesting into indexed keys, e.g.
                    // {"answer":["A",["B","C"]]} becomes answer[0]=A, answer[1][0]=B,
                    // answer[1][1]=C.
                    if(obj instanceof JSONArray){
                        JSONArray itemArray = (JSONArray)obj;
                        for(int j =0;j < itemArray.length();j++){
                            params.put("answer" + "[" + i + "]" + "[" + j +"]" , itemArray.get(j));
                        }
                    }else{
                        params.put("answer" + "[" + i + "]" , obj);
                    }
                }
            }else{
                // With no answer object, an empty "answer" value is still sent.
                params.put("answer" , "");
            }

            TKLog.d("goyw","params :" + params.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        HttpHelp.getInstance().post(TKLiveConstants.URL_WEB_FORM_SUBMIT,params,mResponseCallBack);
    }

    public void requestAnswerReview(String fromId , String formNumber, ResponseCallBack mResponseCallBack){
        RequestParams params = new RequestParams();
        params.put("formid",fromId);
        params.put("serial",RoomInfo.getInstance().getSerial());
        params.put("userid",TKRoomManager.getInstance().getMySelf().getPeerId());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("form_number",formNumber);
        HttpHelp.getInstance().post(TKLiveConstants.URL_WEB_FORM_ANSWER_REVIEW,params,mResponseCallBack);
    }

    /**
     * Sends only the room serial and company id.
     */
    public void requestOnlineNumber(ResponseCallBack mResponseCallBack){
        RequestParams params = new RequestParams();
        params.put("serial",RoomInfo.getInstance().getSerial());
        params.put("companyid",RoomInfo.getInstance().getCompanyid());
        HttpHelp.getInstance().post(TKLiveConstants.URL_LIVE_ONLINE_NUMBER,params,mResponseCallBack);
    }

}
