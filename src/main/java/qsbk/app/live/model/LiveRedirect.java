package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A redirect item made of a type, text, extra data and a uri, read from keys "t", "d", "a" and
 * "u".
 */
public class LiveRedirect implements Serializable {
    @JsonProperty("t")
    public int type;        //消息类型
    @JsonProperty("d")
    public String text;     //文本
    @JsonProperty("a")
    public String data;     //附加数据
    @JsonProperty("u")
    public String uri;      //URI

    /**
     * Type 19 puts a line break before the text; every other type returns text unchanged.
     */
    public String getText() {
        return type == 19 ? "\n" + text : text;
    }
}
