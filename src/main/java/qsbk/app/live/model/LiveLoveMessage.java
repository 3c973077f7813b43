/*
 * Love message wrapping a body with count, colour and merge fields under key "m".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveLoveMessage extends LiveMessage implements Serializable{
	
	@JsonProperty("m")
	@SerializedName("m")
	public LiveLoveMessageContent content;

	@JsonIgnore
	public int getLoveColor() {
		return content != null ? content.color : 0;
	}

	/**
	 * Does nothing when content is null, so the colour is dropped on a message without a body.
	 */
	@JsonIgnore
	public void setLoveColor(int loveColor) {
		if (content != null) {
			content.color = loveColor;
		}
	}

	public LiveLoveMessage(){}

	/**
	 * Builds a fresh body with count and colour; merge stays 0.
	 */
	public LiveLoveMessage(long userId, int msgType, int loveCount, int loveColor)
	{
		super(userId, msgType);
		content = new LiveLoveMessageContent();
		content.count = loveCount;
		content.color = loveColor;
	}

	@Override
	public LiveLoveMessageContent getLiveMessageContent() {
		return content;
	}
}
