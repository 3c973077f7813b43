/*
 * Couples a list of videos with an integer type tag supplied by the caller.
 */
package qsbk.app.remix.model;

import java.util.List;

public class VideoList {
	
	public int type;
	public List<Video> list;
	public VideoList(int type, List<Video> list){
		this.type = type;
		this.list = list;
	}

}
