// Stand-in for the TalkCloud classroom SDK's constants (com.classroomsdk.Config): the protocol
// prefix of its web server's URLs. The stand-in's web server is a plain HTTP one.
package com.classroomsdk;

public class Config {
    public static final String REQUEST_HEADERS = "http://";
}
