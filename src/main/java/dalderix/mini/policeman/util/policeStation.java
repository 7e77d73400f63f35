/*
 * Describes one police department: its name, its street info and a list of officer details. The
 * list starts empty, and setDetail_list stores the given list itself rather than a copy.
 */
package dalderix.mini.policeman.util;

import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.object.PoliceDetails;

public class policeStation {
	public String DepartName;
	public String streetInfo;
	public List<PoliceDetails> detail_list = new ArrayList<PoliceDetails>();

	public List<PoliceDetails> getDetail_list() {
		return detail_list;
	}

	public void setDetail_list(List<PoliceDetails> detail_list) {
		this.detail_list = detail_list;
	}

	public String getDepartName() {
		return DepartName;
	}

	public void setDepartName(String departName) {
		DepartName = departName;
	}

	public String getStreetInfo() {
		return streetInfo;
	}

	public void setStreetInfo(String streetInfo) {
		this.streetInfo = streetInfo;
	}
}
