/*
 * Empty content type used by LiveFreeGiftMsg; it adds no fields to LiveCommonMessageContent.
 */
package qsbk.app.live.model;

import java.io.Serializable;

public class LiveFreeGiftMsgContent extends LiveCommonMessageContent implements Serializable{

}
