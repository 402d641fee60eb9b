/*
 * Holds 71 string constants, each with a value that is exactly its own name, so no two share a
 * value. The names group by what follows the OS_ prefix: login and password, socket, agreement,
 * authorization, main, mine, class with its exam steps, and a VIP set that repeats many class and
 * main names.
 */
package com.dramenia.client.config

/**
 * Being const val, each value is copied into calling code at compile time, so editing a string
 * here reaches callers only when they are recompiled too.
 */
object UploadAction {
    const val OS_login: String = "OS_login"
    /**
     * As everywhere here, the value copies the name letter for letter, so text compared against it
     * must use this exact spelling.
     */
    const val OS_longin_account: String = "OS_longin_account"
    const val OS_password: String = "OS_password"
    const val OS_password_f: String = "OS_password_f"
    const val OS_password_s: String = "OS_password_s"
    const val OS_login_error: String = "OS_login_error"
    /**
     * Socket keys come as _s and _f pairs, one for the IP lookup and one for the connect step,
     * with a separate restart key that belongs to neither pair.
     */
    const val OS_socket_get_ip_s: String = "OS_socket_get_ip_s"
    const val OS_socket_get_ip_f: String = "OS_socket_get_ip_f"
    const val OS_socket_connect_s: String = "OS_socket_connect_s"
    const val OS_socket_connect_f: String = "OS_socket_connect_f"
    const val OS_socket_connect_restart: String = "OS_socket_connect_restart"
    /**
     * Agreement keys cover show, inside, confirm and refuse; the authorization keys below reuse
     * show, confirm and refuse and add set and set_go.
     */
    const val OS_agreement_show: String = "OS_agreement_show"
    const val OS_agreement_inside: String = "OS_agreement_inside"
    const val OS_agreement_confirm: String = "OS_agreement_confirm"
    const val OS_agreement_refuse: String = "OS_agreement_refuse"
    const val OS_authorization_show: String = "OS_authorization_show"
    const val OS_authorization_confirm: String = "OS_authorization_confirm"
    const val OS_authorization_refuse: String = "OS_authorization_refuse"
    const val OS_authorization_set: String = "OS_authorization_set"
    const val OS_authorization_set_go: String = "OS_authorization_set_go"
    const val OS_main_blank: String = "OS_main_blank"
    const val OS_main_access: String = "OS_main_access"
    const val OS_main_playback: String = "OS_main_playback"
    const val OS_main_access_dia: String = "OS_main_access_dia"
    const val OS_mine_head: String = "OS_mine_head"
    const val OS_mine_head_pick: String = "OS_mine_head_pick"
    const val OS_mine_acount: String = "OS_mine_acount"
    const val OS_mine_acount_change: String = "OS_mine_acount_change"
    const val OS_mine_exit: String = "OS_mine_exit"
    /**
     * The class group has 24 keys: the plain class keys and, from OS_class_exam_in_show on, the
     * exam and photo steps.
     */
    const val OS_class_state: String = "OS_class_state"
    const val OS_class_rush_show: String = "OS_class_rush_show"
    const val OS_class_rush_confirm: String = "OS_class_rush_confirm"
    const val OS_class_back: String = "OS_class_back"
    const val OS_class_back_confirm: String = "OS_class_back_confirm"
    const val OS_class_back_cancel: String = "OS_class_back_cancel"
    const val OS_class_backtodesk: String = "OS_class_backtodesk"
    const val OS_class_resolution: String = "OS_class_resolution"
    const val OS_class_resolution_change: String = "OS_class_resolution_change"
    const val OS_class_handup: String = "OS_class_handup"
    const val OS_class_open_self_mic: String = "OS_class_open_self_mic"
    const val OS_class_self_on_stage: String = "OS_class_self_on_stage"
    const val OS_class_play_other_video: String = "OS_class_play_other_video"
    const val OS_class_picture: String = "OS_class_picture"
    const val OS_class_picture_f: String = "OS_class_picture_f"
    const val OS_class_picture_s: String = "OS_class_picture_s"
    /**
     * The exam keys end in mixed suffixes, _S_fail, _suc and _submitfail, so code matching on
     * suffixes cannot treat them as one pattern.
     */
    const val OS_class_exam_in_show: String = "OS_class_exam_in_show"
    const val OS_class_exam_in_S_fail: String = "OS_class_exam_in_S_fail"
    const val OS_class_start_take_photo: String = "OS_class_start_take_photo"
    const val OS_class_exam_in_finish: String = "OS_class_exam_in_finish"
    const val OS_class_end_take_photo: String = "OS_class_end_take_photo"
    const val OS_class_exam_in_submit: String = "OS_class_exam_in_submit"
    const val OS_class_exam_in_submit_suc: String = "OS_class_exam_in_submit_suc"
    const val OS_class_exam_in_submitfail: String = "OS_class_exam_in_submitfail"
    /**
     * The 18 VIP keys reuse class names such as state, back with confirm and cancel, picture with
     * _f and _s, and backtodesk, plus the main names playback, access and access_dia, each behind
     * OS_VIP_.
     */
    const val OS_VIP_class_state: String = "OS_VIP_class_state"
    const val OS_VIP_class_call_state: String = "OS_VIP_class_call_state"
    const val OS_VIP_class_call: String = "OS_VIP_class_call"
    const val OS_VIP_class_call_f: String = "OS_VIP_class_call_f"
    const val OS_VIP_class_call_s: String = "OS_VIP_class_call_s"
    const val OS_VIP_class_back: String = "OS_VIP_class_back"
    const val OS_VIP_class_back_confirm: String = "OS_VIP_class_back_confirm"
    const val OS_VIP_class_back_cancel: String = "OS_VIP_class_back_cancel"
    const val OS_VIP_class_picture: String = "OS_VIP_class_picture"
    const val OS_VIP_class_picture_f: String = "OS_VIP_class_picture_f"
    const val OS_VIP_class_picture_s: String = "OS_VIP_class_picture_s"
    const val OS_VIP_class_backtodesk: String = "OS_VIP_class_backtodesk"
    const val OS_VIP_class_videoover: String = "OS_VIP_class_videoover"
    const val OS_VIP_class_suspend: String = "OS_VIP_class_suspend"
    const val OS_VIP_class_play: String = "OS_VIP_class_play"
    const val OS_VIP_main_playback: String = "OS_VIP_main_playback"
    const val OS_VIP_main_access: String = "OS_VIP_main_access"
    const val OS_VIP_main_access_dia: String = "OS_VIP_main_access_dia"
}
