/*
 * Plain string bean for one room: RoomListAdapter shows its name and tags the row with its id.
 */
package com.priteno.weifang.roomClient.po;

/**
 * <p>Description: [房源下的一个房间] </p>
 */
public class RoomItem {

	private String id;
	private String name;
	private String srcId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}
}
