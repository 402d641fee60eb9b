/*
 * Converts server JSON and already-parsed bean lists into the client's lesson, course, classroom
 * and chat models. REST-style responses arrive as Gson JsonObjects, and message payloads arrive as
 * strings read with org.json. Lessons from parseLesson are joined by id with config, binding,
 * video and teacher lists in parseCourseInfo. Temporary, bound temporary and VIP courses each have
 * their own builder, and every builder passes each Course through parseCourseState, which sets its
 * state from the current clock. Most methods catch exceptions and return what was collected so
 * far, an empty list, null or -1 instead of throwing.
 */
package com.dramenia.client.util

import com.dramenia.base.config.setLong
import com.dramenia.client.bean.BindCourseTemp
import com.dramenia.client.bean.BindInfo
import com.dramenia.client.bean.ClassroomMicItem
import com.dramenia.client.bean.Course
import com.dramenia.client.bean.CourseConfig
import com.dramenia.client.bean.CourseTemp
import com.dramenia.client.bean.CourseVip
import com.dramenia.client.bean.GroupItem
import com.dramenia.client.bean.Lesson
import com.dramenia.client.bean.TeacherInfo
import com.dramenia.client.bean.VideoInfo
import com.dramenia.client.bean.VipMsgInfo
import com.dramenia.client.bean.VipVideoInfo
import com.dramenia.client.config.Constant
import com.dramenia.client.config.CourseConstants
import com.dramenia.client.config.UserSession
import com.dramenia.client.ui.adapter.CourseState
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds only a companion object, so every function is called as ParseData.parseX without creating
 * an instance.
 */
class ParseData {
    companion object{

        //返回通用课程
        fun parseLesson(json: JsonObject): ArrayList<Lesson> {
            // Each top-level key of json must map to an array of lesson objects. The key itself is
            // never read, so lessons from all keys are flattened into one list in key order.
            var data=ArrayList<Lesson>()

            // One try wraps the whole loop, so the first lesson that fails to read stops the
            // parse, and the lessons added before it are still returned.
            try {
                for(date in json.keySet()){
                    val jsonArray=json.getAsJsonArray(date)
                    for(item in jsonArray){
                      val o=item.asJsonObject

                          var plan:JsonObject?=null
                          // When talk_cloud_info is a JSON null, plan stays null, the optional
                          // block after the constructor is skipped, and the lesson keeps what the
                          // trailing empty-string constructor arguments give it.
                          if(o.get("talk_cloud_info") .isJsonNull){
                              errorLog("ParseData","talk_cloud_info is null "+o.get("attends_date").asString)
                          }else{
                              errorLog("ParseData","talk_cloud_info not null")
                              plan=o.get("talk_cloud_info").asJsonObject
                          }

                        // Every field read here is required. A JSON null or wrong type makes the
                        // accessor throw, which ends the whole parse through the outer catch.
                        var lesson= Lesson(o.get("id").asString,
                            o.get("attends_date").asString,
                            o.get("attends_date_time").asLong,
                            o.get("ts_id").asString,
                            o.get("course_id").asString,
                            o.get("start_time").asInt,
                            o.get("end_time").asInt,
                            o.get("start_text").asString,
                            o.get("end_text").asString,
                            o.get("name").asString,
                            o.get("subject").asInt,
                            o.get("teacher").asString,
                            o.get("course_type").asInt,
                            o.get("platform").asString,
                            "",
                            "",
                            "",
                            "",
                            ""
                        )

                        if(plan!=null){
                            errorLog("ParseData",plan.toString())
                            // serial and student_pwd are copied only when the key exists and is
                            // not JSON null; otherwise the value set at construction stays.
                            if(plan.has("serial")){
                                if(!plan.get("serial").isJsonNull){
                                    lesson.serial=plan.get("serial").asString
                                    errorLog("ParseData","serial "+lesson.serial)
                                }
                            }

                            if(plan.has("student_pwd")){
                                if(!plan.get("student_pwd").isJsonNull){
                                    lesson.student_pwd=plan.get("student_pwd").asString
                                    errorLog("ParseData","student_pwd set")
                                }
                            }
                            if(plan.has("path_url")){
                                var arr=plan.get("path_url")

                                // The inner try keeps a malformed path_url from dropping the
                                // lesson. Only the first array entry is used. If playpath reads
                                // but recordtitle throws, path_url is already set and recordtitle
                                // is left unchanged.
                                try {
                                    if(!arr.isJsonNull){
                                    var arrays=arr.asJsonArray
                                        if(arrays.size()>0){
                                            lesson.path_url=arrays[0].asJsonObject.get("playpath").asString
                                            lesson.recordtitle=arrays[0].asJsonObject.get("recordtitle").asString
                                            errorLog("ParseData","path_url "+lesson.path_url)
                                            errorLog("ParseData","recordtitle "+lesson.recordtitle)
                                        }
                                    }
                                }catch (e:Exception){

                                }
                            }

                            if(plan.has("video_url")){
                                var arr=plan.get("video_url")

                                // Same guard as path_url, but only playpath of the first entry is
                                // read.
                                try {
                                    if(!arr.isJsonNull){
                                        var arrays=arr.asJsonArray
                                        if(arrays.size()>0){
                                            lesson.video_url=arrays[0].asJsonObject.get("playpath").asString
                                            errorLog("ParseData","video_url "+lesson.video_url)
                                        }
                                    }
                                }catch (e:Exception){

                                }
                            }
                        }

                        data.add(lesson)
                    }
                }
            }catch (e:Exception){
                errorLog(e.stackTraceToString())
            }
            // Logs how many lessons were collected, which is smaller than the input when the outer
            // catch stopped the loop early.
            errorLog("ParseData","parseLesson "+data.size)
            return data
        }

        /**
         * Joins each lesson with the four other lists by id and takes the first match in each. A
         * lesson with no match is still added, using the defaults below. Output order follows
         * lessons. Each lookup is a linear scan, so cost grows with the number of lessons times
         * the size of each list.
         */
        fun parseCourseInfo(
            lessons: CopyOnWriteArrayList<Lesson>,
            configs: CopyOnWriteArrayList<CourseConfig>,
            bindinfos: CopyOnWriteArrayList<BindInfo>,
            videoinfos:CopyOnWriteArrayList<VideoInfo>,
            teacherinfos:CopyOnWriteArrayList<TeacherInfo>
        ):CopyOnWriteArrayList<Course>{
            var data=CopyOnWriteArrayList<Course>()
            try {
                for(lesson in lessons){

                    var assistant=""
                    var handoutName=""
                    // handoutLevel is "1" unless a matching binding has a handout_sort, in which
                    // case it becomes that number plus one. For example, handout_sort "2" gives
                    // "3".
                    var handoutLevel="1"
                    var videoUrl=""
                    var teacherName=""


                    //设置专属学管
                    for (courseConfig in configs){
                        // Configs match on course_id, bindings on classroom == lesson.id, videos
                        // on room_id == lesson.id, and teachers on id == lesson.teacher.
                        if(courseConfig.course_id==lesson.course_id){
                            assistant=courseConfig.assistant
                            break
                        }
                    }

                    //获取课程讲简
                    for (bindInfo in bindinfos){
                        if(bindInfo.classroom==lesson.id){
                            handoutName=bindInfo.handout_name

                            if(!bindInfo.handout_sort.isNullOrEmpty()){
                                handoutLevel=(parseInt(bindInfo.handout_sort)+1).toString()
                            }
                            break
                        }
                    }

                    // Platform "0" takes its video from videoinfos. Any other platform value keeps
                    // the video_url that parseLesson read from talk_cloud_info.
                    if(lesson.platform=="0"){
                        for (videoInfo in videoinfos){
                            if(lesson.id==videoInfo.room_id){
                                videoUrl=videoInfo.video_url
                                break
                            }
                        }
                    }else{
                        videoUrl=lesson.video_url
                    }

                    for(teacherInfo in teacherinfos){
                        if(lesson.teacher==teacherInfo.id){
                            teacherName=teacherInfo.name
                            break
                        }
                    }

                    // startingSoon is only a placeholder that parseCourseState replaces. The false
                    // and the empty list sit where parseVipCourseInfo passes nextDay and its video
                    // URL list.
                    var courseitem=Course(lesson.id,
                        lesson.attends_date,
                        lesson.attends_date_time,
                        lesson.ts_id,
                        lesson.course_id,
                        lesson.start_time,
                        lesson.end_time,
                        lesson.start_text,
                        lesson.end_text,
                        lesson.name,lesson.subject,
                        teacherName,
                        lesson.teacher,
                        assistant,
                        handoutLevel,
                        handoutName,
                        videoUrl,
                        CourseState.StateIds.startingSoon(),
                        0, CourseConstants.Ids.regularCourse(),false, ArrayList(),lesson.platform,
                        lesson.serial,
                        lesson.student_pwd,lesson.path_url,lesson.recordtitle)

                    //设置课程状态
                    courseitem=parseCourseState(courseitem)

                    data.add(courseitem)


                }

            }catch (e:java.lang.Exception){
                // An exception stops the loop, and the courses built so far are returned.
                errorLog(e.stackTraceToString())
            }

            return data

        }

        /**
         * Builds extra-course entries from temporary courses whose fields already have their final
         * types. Video and record paths come from videoinfos for platform "0" and from
         * talk_cloud_info for other platforms.
         */
        fun parseTempCourseInfo(
            infos: CopyOnWriteArrayList<CourseTemp>,
            videoinfos:CopyOnWriteArrayList<VideoInfo>):CopyOnWriteArrayList<Course>{
            var data=CopyOnWriteArrayList<Course>()

            try {
                for(tempCourse in infos){
                    val plan=tempCourse.talk_cloud_info
                    var  videoUrl=""
                    var recordtitle=""
                    var pathurl=""
                    if(tempCourse.platform=="0"){
                        for (videoInfo in videoinfos){
                            if(tempCourse.id==videoInfo.room_id){
                                videoUrl=videoInfo.video_url
                                break
                            }
                        }
                    }else if(plan!=null){

                        // Only the first video_url and path_url entries are used. Unlike
                        // parseLesson there is no inner try here, so a malformed first entry
                        // throws to the outer catch and ends the whole loop.
                        if(plan.video_url!=null&&plan.video_url.size>0)
                            videoUrl=plan.video_url[0].asJsonObject.get("playpath").asString

                        if(plan.path_url!=null&&plan.path_url.size>0){
                           var firstPath=plan.path_url[0].asJsonObject
                            pathurl=firstPath.get("playpath").asString
                            recordtitle=firstPath.get("recordtitle").asString
                        }

                    }

                    // tempCourse.teacher.name fills both positions where parseCourseInfo passes
                    // teacher name and teacher id. ts_id and course_id are empty, and the course
                    // name is reused in the handout-name position. The subject slot is
                    // tempTypeBase() plus the temporary type.
                    val course=Course(
                        tempCourse.id,
                        tempCourse.date_text,
                        tempCourse.date,
                        "",
                        "",
                        tempCourse.start_time,
                        tempCourse.end_time,
                        tempCourse.start_text,
                        tempCourse.end_text,
                        tempCourse.name,
                        CourseConstants.Ids.tempTypeBase()+tempCourse.type,
                        tempCourse.teacher.name,
                        tempCourse.teacher.name,"","",
                       tempCourse.name,
                        videoUrl,
                        CourseState.StateIds.startingSoon(),0,
                        CourseConstants.Ids.extraCourse(),false,
                        ArrayList(),
                        tempCourse.platform,
                        "",
                        "",
                        pathurl,
                        recordtitle)
                    // serial and student_pwd are assigned after construction only when non-empty,
                    // so empty plan values leave the empty strings from the constructor.
                    if(plan!=null){
                        if(!plan.serial.isNullOrEmpty())
                            course.serial=plan.serial

                        if(!plan.student_pwd.isNullOrEmpty())
                            course.student_pwd=plan.student_pwd
                    }

                    // Only platform "0", or platform "1" with a talk_cloud_info, is kept. Any
                    // other platform value, or "1" without a plan, is silently dropped.
                    if((tempCourse.platform=="1"&&plan!=null)||tempCourse.platform=="0"){
                     data.add(parseCourseState(course))
                    }

                }

            }catch (e:java.lang.Exception){
                errorLog(e.stackTraceToString())
            }
            return data
        }

        fun parseBindTempCourseInfo(
            infos:CopyOnWriteArrayList<BindCourseTemp>,
            videoinfos:CopyOnWriteArrayList<VideoInfo>):CopyOnWriteArrayList<Course>{
            errorLog("parseBindTempCourseInfo")
            var data= CopyOnWriteArrayList<Course>()

            try {
                for (tempCourse in infos){
                    val plan=tempCourse.talk_cloud_info

                    // Here date, start_time, end_time and type are strings, so they go through
                    // parseLong and parseInt before the display text is built with parseShowDate
                    // and parseShowTime.
                    var showDate= parseShowDate(parseLong(tempCourse.date))
                    var  showStartTime= parseShowTime(parseInt(tempCourse.start_time))
                    var  showEndTime= parseShowTime(parseInt(tempCourse.end_time))
                    var  videoUrl=""

                    var  recordtitle=""
                    var  pathurl=""
                    if(tempCourse.platform=="0"){
                        for (videoInfo in videoinfos){
                            if(tempCourse.id==videoInfo.room_id){
                                videoUrl=videoInfo.video_url
                                break
                            }
                        }
                    }else if(plan!=null){

                        if(plan.video_url!=null&&plan.video_url.size>0)
                            videoUrl=plan.video_url[0].asJsonObject.get("playpath").asString

                        if(plan.path_url!=null&&plan.path_url.size>0){
                            var firstPath=plan.path_url[0].asJsonObject
                            pathurl=firstPath.get("playpath").asString
                            recordtitle=firstPath.get("recordtitle").asString
                        }
                    }


                    // The stored date is parseLong(date)/1000, so date is expected in
                    // milliseconds. For example, "86400000" becomes 86400 seconds, the unit
                    // parseCourseState adds start_time and end_time to.
                    var course=Course(
                        tempCourse.id,
                        showDate,
                        parseLong(tempCourse.date)/1000,
                        "",
                        "",
                        parseInt(tempCourse.start_time),
                        parseInt(tempCourse.end_time),
                        showStartTime,
                        showEndTime,
                        tempCourse.name,
                        CourseConstants.Ids.tempTypeBase()+parseInt(tempCourse.type),
                        tempCourse.teacher.name,
                        tempCourse.teacher.name,"","",
                        tempCourse.name,
                        videoUrl,
                        CourseState.StateIds.startingSoon(),
                        0,
                        CourseConstants.Ids.extraCourse(),false, ArrayList(),tempCourse.platform,
                        "",
                        "",
                        pathurl,
                        recordtitle
                    )
                    // The same post-construction copy of serial and student_pwd as in
                    // parseTempCourseInfo.
                    if(plan!=null){
                        if(!plan.serial.isNullOrEmpty())
                            course.serial=plan.serial

                        if(!plan.student_pwd.isNullOrEmpty())
                            course.student_pwd=plan.student_pwd
                    }
                    errorLog("ParseData",course.toString())

                    // The same platform filter as in parseTempCourseInfo.
                    if((tempCourse.platform=="1"&&plan!=null)||tempCourse.platform=="0"){
                        data.add(parseCourseState(course))
                    }


                }
            }catch (e:java.lang.Exception){
                errorLog(e.stackTraceToString())
            }
            return data
        }

        /**
         * Builds VIP courses. Each has platform "0", an empty video_url, and its own list of video
         * URLs, so parseCourseState judges video availability through that list and applies the
         * 20-minute grace and the nextDay rule.
         */
        fun parseVipCourseInfo(infos: CopyOnWriteArrayList<CourseVip>):CopyOnWriteArrayList<Course>{
            val data=CopyOnWriteArrayList<Course>()

            try {
                for (course in infos){
                    val videoUrls=ArrayList<String>()
                    for(courseVideo in course.courseUrl){
                        videoUrls.add(courseVideo.url)
                        if(courseVideo.duration>0){
                            // Each URL's duration is stored through setLong under
                            // "VIP_URL_TIME_PREFIX_" plus the URL, with 15 stored when duration is
                            // zero or negative. A URL repeated across courses overwrites its
                            // earlier entry.
                            setLong("VIP_URL_TIME_PREFIX_"+courseVideo.url,courseVideo.duration.toLong())
                        }else{
                            setLong("VIP_URL_TIME_PREFIX_"+courseVideo.url,15)
                        }

                    }

                    // classroomId fills the id slot, courseId the course slot, and teacherId the
                    // position where parseCourseInfo passes the teacher id. nextDay and videoUrls
                    // are passed through for parseCourseState.
                    val courseItem=Course(
                        course.classroomId,
                        course.dateText,
                        course.date,
                        "",
                        course.courseId,
                        course.startTime,
                        course.endTime,
                        course.startText,
                        course.endText,
                        course.courseName,
                        CourseConstants.Ids.vipSubject,
                        course.teacherName,
                        course.teacherId,"","",
                        course.courseName,"",
                        CourseState.StateIds.startingSoon(),0,
                        CourseConstants.Ids.extraCourse(),
                        course.nextDay,
                        videoUrls,
                        "0",
                        "",
                        "",
                        "",
                        ""
                    )

                    data.add(parseCourseState(courseItem))
                }
            }catch (e:java.lang.Exception){
                errorLog(e.stackTraceToString())
            }
            return data
        }

        //处理课程状态
        fun parseCourseState(course: Course):Course{
            // Times are in seconds: attends_date_time is the day base, and start_time and end_time
            // are offsets from it. For example, with a base of 1000000, start 36000 and end 39600,
            // a platform "0" course ends when the clock passes 1000000 + 39600 + 1200 = 1040800.
            // The checks below run in this order: ended, in class, not started, otherwise starting
            // soon.
            var timeAdd=0

            if(course.platform=="0"){
                // For a platform "0" course marked nextDay, end_time is moved into the next day
                // unless end_text is "00:00". For example, 3600 becomes 90000. The end_time <
                // 86400 test keeps a second call from shifting it again, because the course object
                // itself is changed.
                if(course.nextDay&&course.end_text!="00:00"&&course.end_time<24*3600)
                    course.end_time=course.end_time+24*3600

                // Only platform "0" gets a 20*60 = 1200 second grace after the end before it
                // counts as ended.
                timeAdd=20*60
            }

            var cur=System.currentTimeMillis()/1000
            if(cur>course.attends_date_time+course.end_time+timeAdd){


                if(course.platform=="0"){
                    // On platform "0" a course has video if video_url is non-empty, or if vipUrl
                    // is non-empty and containsVideo accepts it.
                    var isVideo=if(course.video_url.isNotEmpty()){
                       true
                    }else{
                        (course.vipUrl.isNotEmpty()&&containsVideo(course.vipUrl))
                    }
                    if(!isVideo){
                        // Without video, a course becomes expired once 60*60*24*2 = 172800 seconds
                        // have passed after its end, with no grace added. Before that it is
                        // endedNoVideo.
                        if(cur>course.attends_date_time+course.end_time+60*60*24*2){
                            course.courseState=CourseState.StateIds.expired()
                        }else{
                            course.courseState=CourseState.StateIds.endedNoVideo()
                        }
                    }else{
                        course.courseState=CourseState.StateIds.hasVideo()
                    }
                }else{
                    // On other platforms, either a record path_url or a video_url is enough for
                    // hasVideo.
                    var noPlayUrl= course.path_url.isNullOrEmpty()
                    var noVideoUrl= course.video_url.isNullOrEmpty()

                    if(noPlayUrl&&noVideoUrl){
                        if(cur>course.attends_date_time+course.end_time+60*60*24*2){
                            course.courseState=CourseState.StateIds.expired()
                        }else{
                            course.courseState=CourseState.StateIds.endedNoVideo()
                        }
                    }else{
                        course.courseState=CourseState.StateIds.hasVideo()
                    }

                }

            }else if(cur>=course.attends_date_time+course.start_time &&
                    course.end_time>course.start_time){
                // inClass requires end_time > start_time. A course whose end is not after its
                // start skips this state and falls through to the checks below.
                course.courseState=CourseState.StateIds.inClass()
            }else if(cur<course.attends_date_time+course.start_time-Constant.TIME_BEFORE_CLASSIN){
                // The course is notStarted while more than Constant.TIME_BEFORE_CLASSIN seconds
                // remain before the start, and startingSoon inside that window.
                course.courseState=CourseState.StateIds.notStarted()
            }else{
                course.courseState=CourseState.StateIds.startingSoon()
            }
            // Returns the same instance it received, after changing its state and possibly its
            // end_time.
            return course

        }


        //解析所有学生的麦克风状态
        public fun parseAllMicData(data:String):ArrayList<ClassroomMicItem>{
            errorLog(data)
            // Expects an object whose "data" array holds objects with a String "streamid" and an
            // Int "mic". Without "data" the result is empty. A failed cast stops the loop and
            // keeps the earlier items.
            var localMicData=ArrayList<ClassroomMicItem>()
            try {
                var o=JSONObject(data)
                if(o.has("data")){
                    var list=o.getJSONArray("data")
                    for (i in 0 until list.length()){
                        var item=list[i] as JSONObject
                        localMicData.add(ClassroomMicItem(item["streamid"] as String,item["mic"] as Int))
                    }
                }
            }catch (e:Exception){
                errorLog(e.localizedMessage)
            }
            errorLog("parseAllMicData result:"+localMicData)
            return localMicData
        }

        //解析当前在线的人
        public fun parseOnlineData(data:String):ArrayList<String>{
            errorLog("parseOnlineData:"+data)

            // "data" must be an array of strings. The first non-string element throws, and the
            // entries before it are returned.
            var onlineData=ArrayList<String>()

            try {
                var o=JSONObject(data)
                if(o.has("data")){
                    var list=o.getJSONArray("data")
                    for (i in 0 until list.length()){
                        var item=list[i] as String
                        onlineData.add(item)
                    }
                }
            }catch (e:Exception){
                errorLog(e.localizedMessage)
            }
            errorLog("parseOnlineData result:"+onlineData)
            return onlineData
        }

        //获取与当前学生同组的用户
        public fun parseGroupData(data:String):CopyOnWriteArrayList<GroupItem>{
            errorLog("parseGroupData:"+data)

            var groupData= CopyOnWriteArrayList<GroupItem>()
            // The own stream id is read once, before parsing, and is compared as a String with
            // each entry's "streamid".
            var myStreamId=getStudentStreamId()

            try {
                var o=JSONObject(data)
                if(o.has("data")){
                    var list=o.getJSONArray("data")
                    // First pass: find the group of the entry carrying the own stream id. If none
                    // is found, -1 remains and the result is empty.
                    var myGroup=-1
                    for (i in 0 until list.length()){
                        var item=list[i] as JSONObject
                        if(item.has("streamid")&&(item.get("streamid") as String)==myStreamId){
                            myGroup=item.get("group") as Int
                            break
                        }
                    }

                    if(myGroup!=-1){
                        // Second pass: collect every entry in the same group, including the own
                        // one. For example, with groups [1, 2, 1] and the own entry in 1, entries
                        // 0 and 2 are returned. Here "group", "streamid" and "name" are required,
                        // and "groupname" defaults to empty.
                        for (i in 0 until list.length()){
                            var item=list[i] as JSONObject
                            var currentGroup=item.get("group") as Int

                            var groupName=""
                            if(item.has("groupname")){
                                groupName=item.get("groupname") as String
                            }
                            var streamId=item.get("streamid") as String
                            var name=item.get("name") as String
                            if(currentGroup==myGroup){
                                groupData.add(GroupItem(streamId,name,groupName))
                            }
                        }
                    }

                }
            }catch (e:Exception){
                errorLog(e.localizedMessage)
            }
            errorLog("parseGroupData result:"+groupData)
            return groupData
        }


        /**
         * Returns the video info only when the payload id equals the current student's id after
         * parseInt. A missing id counts as 0. A missing url, position or seq defaults to "", 0 and
         * 0. Any other case, including parse failure, gives null.
         */
        public fun parseVipVideoInfo(data:String):VipVideoInfo?{
            errorLog("parseVipVideoInfo:"+data)

            try {
              var id= if(JSONObject(data).has("id")){
                    JSONObject(data).get("id") as Int
                }else{
                    0
                }

                if(id==parseInt(UserSession.StudentSession.getStudent()?.id)){
                    var url=if(JSONObject(data).has("url")){
                        JSONObject(data).get("url") as String
                    }else ""

                    var position=if(JSONObject(data).has("position")){
                        JSONObject(data).get("position") as Int
                    }else 0

                    var seq=if(JSONObject(data).has("seq")){
                        JSONObject(data).get("seq") as Int
                    }else 0

                    return VipVideoInfo(url,position,seq)
                }
            }catch (e:Exception){
                errorLog(e.localizedMessage)
            }
            return null
        }


        /**
         * Returns "state" only when the payload id matches the current student and "state" exists.
         * A mismatch, a missing state or a parse failure all give -1, so callers cannot tell them
         * apart.
         */
        public fun parseVipVideoState(data:String):Int{
            errorLog("parseVipVideoState:"+data)
            try {
                var id= if(JSONObject(data).has("id")){
                    JSONObject(data).get("id") as Int
                }else{
                    0
                }

                if(id==parseInt(UserSession.StudentSession.getStudent()?.id)&&JSONObject(data).has("state")){
                    return JSONObject(data).get("state") as Int
                }

            }catch (e:Exception){
                errorLog(e.localizedMessage)
            }
            return -1

        }


        /**
         * All eight keys are required with exact types: String, a Long for msgTime, and an Int for
         * msgType. Any missing key or type mismatch yields null. The constructor takes both ids
         * before both names, which is a different order from how they are read.
         */
        private fun parseVipOneChatMsg(jsonObject: JSONObject):VipMsgInfo?{
            var msgInfo:VipMsgInfo?=null
            try {
                 val msgId=jsonObject.get("msgId") as String

                 val msgTime=jsonObject.get("msgTime") as Long

                 val msgSender=jsonObject.get("msgSender") as String
                 val msgSenderName=jsonObject.get("msgSenderName") as String

                 val msgReceiver=jsonObject.get("msgReceiver") as String
                 val msgReceiverName=jsonObject.get("msgReceiverName") as String

                 val msgType=jsonObject.get("msgType") as Int

                 val msgContent=jsonObject.get("msgContent") as String

                 msgInfo= VipMsgInfo(msgId,msgTime,msgSender,msgReceiver,msgSenderName,msgReceiverName,msgType,msgContent)

            }catch (e:Exception){
                errorLog(e.localizedMessage)
            }
            return msgInfo
        }


        /**
         * Invalid JSON is swallowed without logging and gives null, the same result
         * parseVipOneChatMsg gives for a bad message.
         */
        public fun parseVipChatOneMsg(data:String):VipMsgInfo?{
            try {
                val jsonObject=JSONObject(data)
                return parseVipOneChatMsg(jsonObject)
            }catch (e:Exception){

            }
            return null
        }

        /**
         * Expects a top-level JSON array. Messages that fail to parse or have empty content are
         * skipped. A non-object element ends the loop silently, and the earlier messages are kept.
         */
        public fun parseVipChatList(data:String):ArrayList<VipMsgInfo>{
            val list=ArrayList<VipMsgInfo>()
            try {
                val jsonArray=JSONArray(data)
                for (i in 0 until jsonArray.length()){
                    val jo=jsonArray.get(i) as JSONObject
                    val vipMsgInfo=parseVipOneChatMsg(jo)
                    if(vipMsgInfo!=null&&vipMsgInfo.msgContent.isNotEmpty()){
                        list.add(vipMsgInfo)
                    }
                }
            }catch (e:Exception){

            }

            return list
        }


        /**
         * The grade list is cleared and refilled, but the region map is not cleared, so regions
         * are added or overwritten under parseInt of their key and old ones stay. A failure
         * partway leaves partial data and is swallowed without logging.
         */
        public fun parseGlobalConfig(json: JsonObject) {
            try {

                UserSession.StudentSession.getGradeList().clear()
                val grades=json.getAsJsonArray("grade")

                for(grade in grades){
                    val gradeName=grade.asString
                    UserSession.StudentSession.getGradeList().add(gradeName)
                }

                var regions=json.getAsJsonObject("region")
                for(regionId in regions.keySet()){
                    val regionName=regions.get(regionId).asString
                    UserSession.StudentSession.getRegionMap()[parseInt(regionId)]=regionName
                }


            }catch (e:java.lang.Exception){

            }
        }


    }
}
