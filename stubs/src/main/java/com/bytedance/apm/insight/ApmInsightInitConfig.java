// Stand-in for the bytedance APM insight settings (com.bytedance.apm.insight.ApmInsightInitConfig).
// Plain: the builder only keeps the app id.
package com.bytedance.apm.insight;

/**
 * Only the app id survives build and can be read back through getAid; every monitor switch returns
 * the builder and drops its flag.
 */
public class ApmInsightInitConfig {
    private final String mAid;

    private ApmInsightInitConfig(Builder builder) {
        mAid = builder.mAid;
    }

    public String getAid() {
        return mAid;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String mAid;

        public Builder aid(String aid) {
            mAid = aid;
            return this;
        }

        public Builder blockDetect(boolean enable) {
            return this;
        }

        public Builder seriousBlockDetect(boolean enable) {
            return this;
        }

        public Builder fpsMonitor(boolean enable) {
            return this;
        }

        public Builder enableWebViewMonitor(boolean enable) {
            return this;
        }

        public Builder memoryMonitor(boolean enable) {
            return this;
        }

        public Builder debugMode(boolean enable) {
            return this;
        }

        public ApmInsightInitConfig build() {
            return new ApmInsightInitConfig(this);
        }
    }
}
