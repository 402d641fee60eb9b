package com.tencent.cos.xml.c

import com.tencent.cos.xml.CosXmlService

/**
 * What a [COSBucket] is made from: the service, the bucket's name and, optionally, its ACL.
 */
class COSBucketBuilder {
    var service: CosXmlService? = null
    var name: String? = null
    var aclRule: COSACLRule? = null
}
