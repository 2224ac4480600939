package com.calrenor.client.viewdata;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the device list: a device, or the favorites, with its channels.
 */
public class GroupInfo {
	private String groupName;
	private boolean favorite;
	private List<ChildInfo> listChilds = new ArrayList<ChildInfo>();

	public GroupInfo(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<ChildInfo> getListChilds() {
		return listChilds;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
