/*
 * Stand-in for the camera platform (a device and its vendor SDK, which are not served): one
 * node of its resource tree.
 */
package com.hikvision.vmsnetsdk;

public class CameraInfo {

	private final String id;
	private final String name;

	public CameraInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CameraInfo && ((CameraInfo) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
