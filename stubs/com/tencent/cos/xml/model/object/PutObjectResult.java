// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served).
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class PutObjectResult extends CosXmlResult {
}
