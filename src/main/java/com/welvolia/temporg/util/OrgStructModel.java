/*
 * Plain holder of one tree node read from the cache.
 */
package com.welvolia.temporg.util;

/** 机构（设备分组）树的一个节点，对应表 orgstruct 的一行 */
public class OrgStructModel {

	private String id;
	/**
	 * Parent node id; OrgStructListActivity treats a node as a root when no node has this id.
	 */
	private String pid;
	private String orgname;
	private int level;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
