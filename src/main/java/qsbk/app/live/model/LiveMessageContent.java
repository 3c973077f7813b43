/*
 * Empty Serializable base that body classes extend to add their fields.
 */
package qsbk.app.live.model;

import java.io.Serializable;

public class LiveMessageContent implements Serializable{

}
