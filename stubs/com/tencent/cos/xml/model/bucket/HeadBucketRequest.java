// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class HeadBucketRequest extends CosXmlRequest {
    public HeadBucketRequest(String bucket) {
        super(bucket);
    }
}
