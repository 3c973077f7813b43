/*
 * Body carrying one int, the guard count, read from key "c".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGuardCountMessageContent extends LiveCommonMessageContent implements Serializable{
	
	@SerializedName("c")
	@JsonProperty("c")
	public int count;

}
