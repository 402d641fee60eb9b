// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served): the ACL headers that a
// put-bucket and a put-bucket-acl request carry.
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.common.COSACL;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.tag.ACLAccount;

public abstract class BucketACLRequest extends CosXmlRequest {
    private COSACL acl;
    private ACLAccount read;
    private ACLAccount write;
    private ACLAccount readWrite;

    protected BucketACLRequest(String bucket) {
        super(bucket);
    }

    /**
     * The stub only keeps the ACL for its getter, while the COS SDK's request adds it as the
     * x-cos-acl header.
     */
    public void setXCOSACL(COSACL acl) {
        this.acl = acl;
    }

    public void setXCOSGrantRead(ACLAccount account) {
        this.read = account;
    }

    public void setXCOSGrantWrite(ACLAccount account) {
        this.write = account;
    }

    public void setXCOSReadWrite(ACLAccount account) {
        this.readWrite = account;
    }

    public COSACL getXCOSACL() {
        return acl;
    }

    public ACLAccount getXCOSGrantRead() {
        return read;
    }

    public ACLAccount getXCOSGrantWrite() {
        return write;
    }

    public ACLAccount getXCOSReadWrite() {
        return readWrite;
    }
}
