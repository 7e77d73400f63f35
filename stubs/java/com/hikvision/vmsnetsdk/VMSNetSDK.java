/*
 * Stand-in for the camera platform (a device and its vendor SDK, which are not served): its login
 * and its resource tree (control units, regions, cameras), read from platform.txt beside it.
 */
package com.hikvision.vmsnetsdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VMSNetSDK {

	/** Kinds of parent whose children getResList lists. */
	public static final int ROOT = 3, CTRL_UNIT = 1, REGION = 2;

	private static final VMSNetSDK instance = new VMSNetSDK();
	private final List<String[]> lines = new ArrayList<String[]>();

	private VMSNetSDK() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(VMSNetSDK.class.getResourceAsStream("platform.txt"), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					lines.add(line.trim().split("\\s+", 4));
				}
			}
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static VMSNetSDK getInstance() {
		return instance;
	}

	public boolean login(String servAddr, String userName, String password, String macAddress, ServInfo servInfo) {
		for (String[] l : lines) {
			if (l[0].equals("login") && l[1].equals(userName) && l[2].equals(password) && servAddr != null && macAddress.length() > 0) {
				servInfo.sessionID = UUID.randomUUID().toString();
				return true;
			}
		}
		return false;
	}

	/** The children of one node: lines "unit|region|camera id parentKind:parentId name". */
	public List<Object> getResList(ServInfo servInfo, int parentType, int parentId) {
		List<Object> list = new ArrayList<Object>();
		if (servInfo == null || servInfo.sessionID == null) {
			return list;
		}
		String parent = parentType == ROOT ? "root" : (parentType == CTRL_UNIT ? "unit:" : "region:") + parentId;
		for (String[] l : lines) {
			if (l.length == 4 && l[2].equals(parent)) {
				if (l[0].equals("unit")) {
					list.add(new ControlUnitInfo(l[1], l[3]));
				} else if (l[0].equals("region")) {
					list.add(new RegionInfo(l[1], l[3]));
				} else if (l[0].equals("camera")) {
					list.add(new CameraInfo(l[1], l[3]));
				}
			}
		}
		return list;
	}
}
