/*
 * Outgoing barrage payload that adds a special type under "t" and a price under "p" to the comment
 * content, for both Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBarrageMsgContent extends LiveCommentMsgContent implements Serializable {

	/**
	 * 特殊弹幕类型
	 */
	@JsonProperty("t")
	@SerializedName("t")
	public String type;

	/**
	 * 弹幕价格
	 */
	@JsonProperty("p")
	@SerializedName("p")
	public long price;

}
