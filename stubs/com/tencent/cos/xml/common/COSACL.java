// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served): a canned bucket ACL.
package com.tencent.cos.xml.common;

public enum COSACL {
    PRIVATE("private"),
    PUBLIC_READ("public-read"),
    PUBLIC_READ_WRITE("public-read-write");

    private final String acl;

    COSACL(String acl) {
        this.acl = acl;
    }

    public String getAcl() {
        return acl;
    }
}
