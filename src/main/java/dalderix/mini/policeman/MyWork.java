package dalderix.mini.policeman;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务列表的一行：一条办事申请及其处理状态。字段公开，setter 写的就是这些字段。
 */
public class MyWork {

	/** 业务类型(bptype) */
	public int serviceId;
	/** 业务名称 */
	public String serviceName;
	/** 业务标识 */
	public String workId;
	/** 处理状态文字，如"审核中" */
	public String dealStatus;
	/** 新消息数 */
	public int newMsgCount;
	/** 申请时间 */
	public String requestTime;
	/** 申请人姓名 */
	public String ApplyName;
	/** 申请人身份证号 */
	public String ApplyNO;
	/** 申请人电话 */
	public String ApplyTel;
	/** 申请信息 */
	public String ApplyInfo;
	/** 处理单位 */
	public String ReplyDept;
	/** 所属部门 */
	public String policeDept;
	/** 附带的文字列表 */
	public List<String> list = new ArrayList<String>();

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getDealStatus() {
		return dealStatus;
	}

	public void setDealStatus(String dealStatus) {
		this.dealStatus = dealStatus;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void setApplyName(String applyName) {
		ApplyName = applyName;
	}

	public void setApplyNO(String applyNO) {
		ApplyNO = applyNO;
	}

	public void setApplyTel(String applyTel) {
		ApplyTel = applyTel;
	}

	public void setApplyInfo(String applyInfo) {
		ApplyInfo = applyInfo;
	}
}
