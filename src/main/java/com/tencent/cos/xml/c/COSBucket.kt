package com.tencent.cos.xml.c

import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.e.a.aq
import com.tencent.cos.xml.e.a.ay
import com.tencent.cos.xml.e.a.bm
import com.tencent.cos.xml.model.bucket.HeadBucketResult
import com.tencent.cos.xml.model.bucket.PutBucketACLResult
import com.tencent.cos.xml.model.bucket.PutBucketResult
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A missing service or name throws IllegalArgumentException at construction, before any request is
 * built.
 */
data class COSBucket(
    private val builder: COSBucketBuilder
) {
    val service: CosXmlService = builder.a()?: throw IllegalArgumentException("cos service is null")
    val name: String = builder.b()?: throw IllegalArgumentException("name is null")
    val aclRule: COSACLRule? = builder.c()

    suspend fun create():PutBucketResult = suspendCancellableCoroutine {
        // result listener that resumes this continuation
        val listener = it.a()
        val request = bm(name)
        // Without a rule, the create request carries no ACL settings.
        aclRule?.let { rule ->
            request.a(rule.a())
            request.a(rule.e())
            request.b(rule.f())
            request.c(rule.g())
        }
        service.a(request, listener)
    }

    suspend fun head():HeadBucketResult = suspendCancellableCoroutine {
        val listener = it.a()
        val request = aq(name)
        service.a(request, listener)
    }

    suspend fun setAccessControl(init: COSACLRule.()->Unit):PutBucketACLResult {
        // init runs before suspending, so an init that throws never sends a request.
        val acl = COSACLRule().apply(init)
        return suspendCancellableCoroutine {
            val listener = it.a()
            val request = ay(name)
            request.a(acl.a())
            request.a(acl.e())
            request.b(acl.f())
            request.f(acl.g())
            service.a(request, listener)
        }
    }


}
