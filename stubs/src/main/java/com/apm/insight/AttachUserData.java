// Stand-in for the APM insight crash SDK's extra-data callback (com.apm.insight.AttachUserData).
package com.apm.insight;

import java.util.Map;

public interface AttachUserData {
    Map<? extends String, ? extends String> getUserData(CrashType type);
}
