// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served).
package com.tencent.cos.xml.model.bucket;

public class PutBucketRequest extends BucketACLRequest {
    public PutBucketRequest(String bucket) {
        super(bucket);
    }
}
