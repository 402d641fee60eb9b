// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served).
package com.tencent.cos.xml.model.bucket;

public class PutBucketACLRequest extends BucketACLRequest {
    public PutBucketACLRequest(String bucket) {
        super(bucket);
    }
}
