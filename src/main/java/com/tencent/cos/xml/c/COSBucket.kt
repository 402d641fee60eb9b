/*
 * Wraps one COS bucket so that its create, head and ACL calls can be made as suspend functions.
 * The constructor copies the service, name and optional ACL rule from the builder. It throws
 * IllegalArgumentException when the service or name is missing. Each method builds its request and
 * passes the SDK's async call a listener from cosXmlListenerWrapper, then suspends until that
 * listener resumes the coroutine. Because builder is the only constructor property, the generated
 * equals and hashCode compare only the builder.
 */
package com.tencent.cos.xml.c

import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.model.bucket.HeadBucketRequest
import com.tencent.cos.xml.model.bucket.PutBucketACLRequest
import com.tencent.cos.xml.model.bucket.PutBucketRequest
import com.tencent.cos.xml.model.bucket.HeadBucketResult
import com.tencent.cos.xml.model.bucket.PutBucketACLResult
import com.tencent.cos.xml.model.bucket.PutBucketResult
import kotlinx.coroutines.suspendCancellableCoroutine

data class COSBucket(
    private val builder: COSBucketBuilder
) {
    val service: CosXmlService = builder.service?: throw IllegalArgumentException("cos service is null")
    val name: String = builder.name?: throw IllegalArgumentException("name is null")
    val aclRule: COSACLRule? = builder.aclRule

    suspend fun create():PutBucketResult = suspendCancellableCoroutine {
        // result listener that resumes this continuation
        val listener = cosXmlListenerWrapper(it)
        val request = PutBucketRequest(name)
        // The four ACL values are set only when the builder supplied a rule; otherwise the request
        // is sent with none of them set.
        aclRule?.let { rule ->
            request.setXCOSACL(rule.acl)
            request.setXCOSGrantRead(rule.read)
            request.setXCOSGrantWrite(rule.write)
            request.setXCOSReadWrite(rule.readWrite)
        }
        service.putBucketAsync(request, listener)
    }

    /**
     * Sends a HEAD request for this bucket name, with no ACL values.
     */
    suspend fun head():HeadBucketResult = suspendCancellableCoroutine {
        val listener = cosXmlListenerWrapper(it)
        val request = HeadBucketRequest(name)
        service.headBucketAsync(request, listener)
    }

    suspend fun setAccessControl(init: COSACLRule.()->Unit):PutBucketACLResult {
        // The rule is built fresh from init and does not use or change the aclRule field. All four
        // of its values are sent, including any that init leaves unset.
        val acl = COSACLRule().apply(init)
        return suspendCancellableCoroutine {
            val listener = cosXmlListenerWrapper(it)
            val request = PutBucketACLRequest(name)
            request.setXCOSACL(acl.acl)
            request.setXCOSGrantRead(acl.read)
            request.setXCOSGrantWrite(acl.write)
            request.setXCOSReadWrite(acl.readWrite)
            service.putBucketACLAsync(request, listener)
        }
    }


}
