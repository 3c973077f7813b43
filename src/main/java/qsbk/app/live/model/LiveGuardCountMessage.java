/*
 * Wraps a guard count body under key "m". getLiveMessageContent returns it typed, and
 * getGuardCount reads its count directly.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGuardCountMessage extends LiveMessage implements Serializable{
	
	@SerializedName("m")
	@JsonProperty("m")
	public LiveGuardCountMessageContent content;

	@Override
	public LiveGuardCountMessageContent getLiveMessageContent() {
		return content;
	}

	public int getGuardCount() {
		return content.count;
	}
}
