/*
 * One shop item, filled from JSON keys that must match the field names because no key annotations
 * are used.
 */
package qsbk.app.live.model;

import java.io.Serializable;

/**
 * 商城里的一件物品
 */
public class LiveMarketDataRecord implements Serializable {
    public long id;
    public String name;
    public String cover;
    public String template;
    public long price;
}
