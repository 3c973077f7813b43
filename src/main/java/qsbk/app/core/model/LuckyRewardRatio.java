/*
 * Pairs an integer ratio with an icon string; both fields are public and unchecked.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class LuckyRewardRatio implements Serializable {
    public int ratio;
    public String icon;
}
