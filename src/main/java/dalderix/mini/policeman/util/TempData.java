/*
 * Holds one shared instance with the login server info and the current camera's basic and extended
 * info, so a value set in one place can be read in another. Each field stays null until its setter
 * runs.
 */
package dalderix.mini.policeman.util;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.CameraInfoEx;
import com.hikvision.vmsnetsdk.ServInfo;

public final class TempData {
	 private ServInfo loginData;
	 private CameraInfo cameraInfo ;
	 private CameraInfoEx cameraInfoEx;
	 private static TempData ins = new TempData();
	 
	public static TempData getIns() {
		return ins;
	  }
	   /**
	    * Returns the same instance as getIns.
	    */
	   public static TempData getInstance() {
			return ins;
		  }
	   public void setLoginData(ServInfo loginData) {
			this.loginData = loginData;
		  }
	   public ServInfo getLoginData() {
			return this.loginData;
		  }
		public void setCameraInfo(CameraInfo cameraInfo) {
			this.cameraInfo = cameraInfo;
		  }
		public CameraInfo getCameraInfo() {
			return this.cameraInfo;
		  } 
		public void setCameraInfoEx(CameraInfoEx cameraInfoEx) {
			this.cameraInfoEx = cameraInfoEx;
		  }
		public CameraInfoEx getCameraInfoEx() {
		    return this.cameraInfoEx;
		  } 
}
