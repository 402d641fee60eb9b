// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served): the service settings.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String region;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
    }

    public String getRegion() {
        return region;
    }

    public static class Builder {
        private String region = "";

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
