/*
 * Plain holder of four public string fields: sender, message, time and reply id.
 */
package dalderix.mini.policeman;

public class ExchangInfo {
	public String Sender;
	public String Message;
	public String DataTime;
	public String ReplyId;
}
