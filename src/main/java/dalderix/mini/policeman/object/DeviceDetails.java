/*
 * Carries one camera for a grid of cameras: the title shown in the cell, the full device name, the
 * device, camera and channel identifiers, and an icon resource.
 */
package dalderix.mini.policeman.object;

import dalderix.mini.policeman.R;

/**
 * 视频广场中的一个摄像头：显示标题、设备名、设备与通道信息，以及格子里的图标。
 */
public class DeviceDetails {

	/** 格子里显示的标题(去掉单位前缀的设备名) */
	private String Grid_title;
	/** 完整设备名 */
	private String DeviceName;
	private String DeviceId;
	private String CameraId;
	private int CameraType;
	private int ChannelNo;
	/** 格子图标，摄像头图片 */
	private int ImageIcon = R.drawable.video10;

	public String getGrid_title() {
		return Grid_title;
	}

	public void setGrid_title(String grid_title) {
		Grid_title = grid_title;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

	public void setCameraId(String cameraId) {
		CameraId = cameraId;
	}

	public void setCameraType(int cameraType) {
		CameraType = cameraType;
	}

	public void setChannelNo(int channelNo) {
		ChannelNo = channelNo;
	}

	public int getImageIcon() {
		return ImageIcon;
	}
}
