/*
 * Fetches one level of the camera platform's resource tree and passes the result to the registered
 * MsgCallback. The id in the reply message tells the receiver which kind of parent was expanded.
 */
package dalderix.mini.policeman.object;

import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;

import java.util.List;

import dalderix.mini.policeman.util.TempData;

/**
 * Asks the camera platform for one level of its resource tree and hands the list to the callback:
 * message 0 for the top level, 5 for the children of a control unit, 9 for those of a region. Each
 * list holds ControlUnitInfo, RegionInfo and CameraInfo; the caller walks on down from them.
 */
public class ResourceControl {

	private MsgCallback callback;

	public void setCallback(MsgCallback callback) {
		this.callback = callback;
	}

	/**
	 * @param resType 1 control unit, 2 region, anything else the top level
	 * @param id the control unit's or region's id
	 */
	public void reqResList(int resType, int id) {
		// Uses the login data already stored in TempData, so a login must have stored it before
		// any request.
		ServInfo servInfo = TempData.getIns().getLoginData();
		int msgId = resType == VMSNetSDK.CTRL_UNIT ? 5 : (resType == VMSNetSDK.REGION ? 9 : 0);
		List<Object> list = VMSNetSDK.getInstance().getResList(servInfo,
				msgId == 0 ? VMSNetSDK.ROOT : resType, id);
		// The callback runs on the calling thread, right after getResList returns. With no
		// callback set, the list is dropped.
		if (callback != null) {
			callback.onMsg(msgId, list);
		}
	}
}
