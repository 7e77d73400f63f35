package dalderix.mini.policeman.object;

/**
 * Plain holder of one message with no serialisation; ReplyId links it to the message it answers.
 */
public class ExchangInfo {
	public String Sender; //发送者
	public String Message;      //消息内容
	public String DataTime;    //时间
	public String ReplyId;    // 对应的留言的id
	
	
}
