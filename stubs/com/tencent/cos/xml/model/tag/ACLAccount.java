// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served): the accounts of an ACL grant.
package com.tencent.cos.xml.model.tag;

public class ACLAccount {
    private final StringBuilder account = new StringBuilder();

    public void addAccount(String ownerUin, String subUin) {
        if (account.length() > 0) account.append(',');
        account.append("id=\"qcs::cam::uin/").append(ownerUin).append(":uin/").append(subUin).append('"');
    }

    public String getAccount() {
        return account.toString();
    }
}
