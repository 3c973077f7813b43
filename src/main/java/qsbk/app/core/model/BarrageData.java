package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A paid barrage style: its name, icon, text colour, price and input hint.
 */
public class BarrageData implements Serializable {
    public String type;
    public String name;
    public String icon;
    public String color;
    public String hint;
    public long price;
}
