// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;

public class PutBucketResult extends CosXmlResult {
}
