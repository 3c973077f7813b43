// Stand-in for MiPush's message (com.xiaomi.mipush.sdk.MiPushMessage): holds the fields the code reads.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Serializable bean of four strings; each getter returns the last value set, or null.
 */
public class MiPushMessage implements Serializable {
    private String content;
    private String description;
    private String topic;
    private String alias;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
