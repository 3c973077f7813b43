/*
 * Body of a received love message: merge under "e", count under "l" and colour under "t", all
 * ints.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveLoveMessageContent extends LiveCommonMessageContent implements Serializable{
	
	@SerializedName("e")
	@JsonProperty("e")
	public int merge;
	
	@SerializedName("l")
	@JsonProperty("l")
	public int count;

	@SerializedName("t")
	@JsonProperty("t")
	public int color;

}
