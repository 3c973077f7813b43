/*
 * Empty subclass of LiveCommonMessageContent that adds no fields; it only gives this content its
 * own type, marked Serializable.
 */
package qsbk.app.live.model;

import java.io.Serializable;

public class LiveEnterMessageContent extends LiveCommonMessageContent implements Serializable{

}
