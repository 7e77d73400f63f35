/*
 * Stand-in for the camera platform (a device and its vendor SDK, which are not served): the
 * session that a login hands back.
 */
package com.hikvision.vmsnetsdk;

public class ServInfo {

	public String sessionID;
}
