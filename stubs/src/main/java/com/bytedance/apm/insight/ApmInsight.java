// Stand-in for the bytedance APM insight performance monitor (com.bytedance.apm.insight.ApmInsight).
// Plain: it monitors nothing and sends nothing.
package com.bytedance.apm.insight;

import android.content.Context;

public final class ApmInsight {
    private static final ApmInsight INSTANCE = new ApmInsight();

    private ApmInsight() {
    }

    public static ApmInsight getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ApmInsightInitConfig config) {
    }
}
