package dalderix.mini.policeman.util;

public class adviceList {
	/**
	 * Codes 1 to 4 select the report category shown beside this field.
	 */
	public int bptype;//1为网上报警，2为治安举报，3为预约备案，4为投诉建议
	public String title;//标题
	public String id;//id号
	public String ReplyName;//回复警员姓名
	public String ReplyID;//回复警员ID
	public String EndPoliceReply;//回复内容
	public String startTime;//创建时间
	public String EndTime;//回复时间
	/**
	 * 1治安举报处理中，2治安举报处理完成，3投诉建议处理中，4投诉建议处理完 成，5预约备案处理中，6预约备案处理完成，7网上
	   报警处理中，8网上报警处理完成//
	*/
	public int QuestionStatus;
	/**
	 * Only 0 and 1 are described as values.
	 */
	public int IsPublic;//0为不公开，1为公开
	public int userImage;//图片
	public int infoCount;//信息数,回复数
	public boolean hasReply;//是否有回复
	public int isRead;//1为已读
	
}
