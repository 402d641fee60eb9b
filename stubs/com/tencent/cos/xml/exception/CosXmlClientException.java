// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served): a local failure.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
