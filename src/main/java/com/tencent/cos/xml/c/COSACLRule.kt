package com.tencent.cos.xml.c

import com.tencent.cos.xml.common.COSACL
import com.tencent.cos.xml.model.tag.ACLAccount

/**
 * A bucket's ACL: a canned ACL and the accounts granted read, write and read-write. Fields left
 * null are not sent.
 */
class COSACLRule {
    var acl: COSACL? = null
    var read: ACLAccount? = null
    var write: ACLAccount? = null
    var readWrite: ACLAccount? = null
}
