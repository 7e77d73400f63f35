/*
 * Stand-in for the camera platform (a device and its vendor SDK, which are not served): one
 * node of its resource tree.
 */
package com.hikvision.vmsnetsdk;

public class ControlUnitInfo {

	private final String id;
	private final String name;

	public ControlUnitInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getControlUnitID() {
		return id;
	}

	public String getName() {
		return name;
	}
}
