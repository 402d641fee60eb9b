// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served): a call's result.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    /** URL of the object a call wrote (set for puts of objects). */
    public String accessUrl;
}
