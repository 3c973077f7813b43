// Stand-in for the APM insight crash SDK's crash kinds (com.apm.insight.CrashType).
package com.apm.insight;

public enum CrashType {
    JAVA,
    NATIVE,
    ANR,
    CUSTOM_JAVA
}
