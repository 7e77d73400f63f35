/*
 * Wraps one SOAP web service. Each public method that sends a request names a remote operation and
 * packs its arguments as request properties. It then posts a SOAP 1.2 envelope to myApp.httpUrl
 * with httpDir appended and returns the text of the reply's first property. Every request uses the
 * same recipe: the SOAP action is nameSpace plus the operation name, the envelope is in .NET mode,
 * and a fresh transport is built per call, usually with a 30000 ms timeout. When the transport
 * call throws, the String methods return a fixed JSON string with Status -1 and ReplyObject 0;
 * when reading the reply fails afterwards, most of them return null instead. Calls are
 * synchronous, and the only state they share is the two path fields and the MiniSecApp given to
 * the constructor.
 */
package dalderix.mini.policeman;

import android.content.Context;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds no per-call state. Each method builds its own request, envelope and transport, so one
 * instance can serve many calls in a row. The only things read across calls are nameSpace, httpDir
 * and myApp.httpUrl.
 */
public class webService {
	
	private Context mContext=null;
	/**
	 * Serves as both the prefix of every SOAP action and the namespace of every request element.
	 * It is a plain mutable field, so changing it on one instance redirects all later calls of
	 * that instance and no other.
	 */
	String nameSpace = "http://tempuri.org/";
	/**
	 * Path appended to myApp.httpUrl to form the endpoint. The join is plain concatenation, so an
	 * httpUrl ending in a slash produces a double slash before this path.
	 */
	String httpDir="/WappService/WappService.asmx";
	/**
	 * Source of httpUrl for every request. Only the MiniSecApp constructor assigns it.
	 */
	private MiniSecApp myApp;
	/**
	 * Leaves myApp null. On such an instance, each request method throws NullPointerException when
	 * it reads myApp.httpUrl inside its outer try. The String methods that build a transport then
	 * return null, GetChatWorkList returns its fallback, and UpdateEndReplayInfoAndStatus ends
	 * silently.
	 */
	public webService(Context app){
		this.mContext=app;
	}
	/**
	 * The constructor the request methods depend on. myApp must be non-null, and its httpUrl is
	 * read at each call rather than stored here, so a later change to httpUrl applies to the next
	 * request.
	 */
	public webService(MiniSecApp app) {
		this.myApp=app;
	}
	/**
	 * Sends SaveReply with the properties qui, replies, imei and ip, in that order: the comment
	 * text goes under replies and host goes under ip. This is the only call with a 100000 ms
	 * timeout, about 100 seconds instead of the usual 30.
	 */
	public String sendReplyComments(String qui,String host,String imei,String comm){
		String result=null;

		try {
			String methodName="SaveReply";
			// For this method the action is nameSpace followed directly by SaveReply, with no
			// separator added. nameSpace must therefore keep its trailing slash for the action to
			// read as a path under the namespace.
			String soapAction = nameSpace + methodName;
			// The request element is named after the operation and placed in nameSpace. Its
			// children are written in the order of the addProperty calls that follow.
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("replies",comm);
			request.addProperty("imei",imei);
			request.addProperty("ip",host);
			// Chooses SOAP 1.2, which fixes the envelope namespace and the content type ksoap2
			// sends. The dotNet flag set below makes ksoap2 write the children as
			// namespace-qualified elements without type attributes, the form .NET services bind to
			// method parameters.
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet = true;
			// setOutputSoapObject also assigns bodyOut, so both lines leave the same request
			// object as the outgoing body.
			envelope.setOutputSoapObject(request);
			// Built per call from the current myApp.httpUrl plus httpDir. The second argument is
			// the read timeout in milliseconds.
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 100000);
			try {
				// Blocks the calling thread until the reply arrives or the timeout passes. Any
				// exception here is printed and turned into the fixed Status -1 JSON rather than
				// null: a refused connection, a timeout, or the NetworkOnMainThreadException
				// Android raises for network use on the main thread.
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			// Casts the parsed reply body to SoapObject. If the body is any other type, the cast
			// throws, the empty catch below keeps result at null, and the caller gets null rather
			// than the fallback JSON.
			SoapObject sb =(SoapObject) envelope.bodyIn;
			// Index 0 is the first child of the response element, which carries the operation's
			// return value, and toString yields its text. A response with no children throws here,
			// which also ends in null.
			result=sb.getProperty(0).toString();
		} catch (Exception e) {

		}
		return result;	
	}
	
	/**
	 * Sends DelCommReply with qui and the replies string commStr. The flow matches
	 * sendReplyComments, but the timeout is 30000 ms. A transport failure returns the fixed Status
	 * -1 JSON, and an unreadable reply returns null.
	 */
	public String DeleteReplyComments(String qui,String commStr){
		String result=null;
		try{
			String methodName = "DelCommReply";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("replies", commStr);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends SaveCommLike with qui and commId. It returns the server's first reply value, the fixed
	 * Status -1 JSON when the transport call throws, or null when the reply is not a SoapObject or
	 * has no children.
	 */
	public String saveCustomLike(String qui, String commId) {
		String result=null;
		try{
			String methodName = "SaveCommLike";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("commId", commId);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends DelComments with qui and the comments string. Results follow the same three-way rule
	 * as the other String methods: reply text, Status -1 fallback, or null.
	 */
	public String DeleteCustomComments(String qui,String comments){
		String result=null;
		try{
			String methodName = "DelComments";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("comments", comments);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetCommLikeList with commId as its only property; no qui is sent. The key is spelled
	 * commId while the Java parameter is commID. XML element names are case sensitive, so the key,
	 * not the Java name, is what the service receives.
	 */
	public String GetCustomIconList(String commID){
		String result=null;
		try{
			String methodName = "GetCommLikeList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("commId", commID);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetCommReply with qui and the key commID, capital ID, unlike the commId key in
	 * saveCustomLike. getEZReplyCommentsList builds an identical request, so the two can change
	 * independently without affecting each other.
	 */
	public String GetCommReply(String qui,String commID){
		String result=null;
		try {
			String methodName = "GetCommReply";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("commID", commID);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Sends GetAccessToken as an empty request element. With no arguments, the result depends only
	 * on the server reached through myApp.httpUrl.
	 */
	public String getEZAccesstoken(){
		String result=null;
		try {
			String methodName = "GetAccessToken";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		} catch (Exception e) {
			
		}
		return result;
		
		
		
		
	}
	
	
	/**
	 * Sends UpdateComments with the capitalised keys VideoId, Imei, IP and Comments besides qui.
	 * cameraId goes under VideoId and host under IP. editCustomComments calls the same operation
	 * with only qui and a lowercase comments key, so the two do not send interchangeable requests.
	 */
	public String UpdateCustomComments(String qui,String cameraId,String host,String imei,String comm){
		String result=null;
		try {
			String methodName = "UpdateComments";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("VideoId", cameraId);
			request.addProperty("Imei", imei);
			request.addProperty("IP", host);
			request.addProperty("Comments", comm);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			
			
			
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Sends SaveComments with qui, imei, ip and comments. The arguments mirror sendReplyComments,
	 * but the operation differs, and this call keeps the 30000 ms timeout instead of the 100000 ms
	 * one.
	 */
	public String sendCustomComments(String qui,String host,String imei,String comm){
		String result=null;
		try {
			String methodName = "SaveComments";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("imei", imei);
			request.addProperty("ip", host);
			request.addProperty("comments", comm);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			
			
			
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
		} catch (Exception e) {

		}
		return result;

		
		
	}
	
	/**
	 * Sends UpdateComments with only qui and the lowercase key comments. See UpdateCustomComments
	 * for the fuller form of the same operation.
	 */
	public String editCustomComments(String qui,String comm){
		
		String result=null;
		try {
			String methodName = "UpdateComments";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("comments", comm);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Builds exactly the GetCommReply request that GetCommReply builds, with qui and commID. The
	 * only difference is the parameter name commId, which is not what goes on the wire.
	 */
	public String getEZReplyCommentsList(String qui,String commId) {
		String result=null;
		try {
			String methodName = "GetCommReply";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("commID",commId);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			
			
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		} catch (Exception e) {
			
		}
		return result;
	}
	/**
	 * Sends GetCommentsList with qui, page as a string, deviceId under the key cameraId, and state
	 * as an int under isClick. Unlike getEZVideoList, the page travels as text here, not as an
	 * integer.
	 */
	public String getEZCommentsList(String qui,String page,String deviceId,int state) {
		String result=null;
		try{
			String methodName = "GetCommentsList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("page",page);
			request.addProperty("cameraId", deviceId);
			request.addProperty("isClick", state);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			
			
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
			// Runs only after the reply was read, so it never logs the fallback JSON or a null. It
			// logs under the tag GetEZVideoList even though the operation is GetCommentsList.
			Log.d("GetEZVideoList", result);
			
		}catch(Exception e){
			// Any failure after the transport call, including a failed cast or a missing property,
			// resets result to null.
			result=null;
		}
		return result;
	}
	/**
	 * Sends GetMapDeviceList with qui only. It returns the first reply value, the fixed Status -1
	 * JSON on transport failure, or null if the reply cannot be read.
	 */
	public String getMapDeviceInfo(String qui) {
		String result=null;
		try {
			String methodName = "GetMapDeviceList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			
			
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
		} catch (Exception e) {
			
		}
		return result;
	}
	/**
	 * Sends GetMapStationList with qui only. The flow and failure results match getMapDeviceInfo.
	 */
	public String getPoliceStationInfo(String qui) {
		String result=null;		
		try {
			String methodName = "GetMapStationList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			
			
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
		} catch (Exception e) {
			
		}
		return result;
	}
	/**
	 * Sends GetEZVideoList with qui and page. Because page is an int, ksoap2 boxes it to Integer
	 * and writes it as an integer value, not as text as in getEZCommentsList.
	 */
	public String getEZVideoList(String qui,int page) {
		String result=null;
		
		try{
			String methodName = "GetEZVideoList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("page",page);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			
			
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
		}catch(Exception e){
			result=null;
		}
		
		return result;
	}
	
	/**
	 * Calls GetEZVideoList, the same operation as getEZVideoList, but with the keys ussername,
	 * password and page instead of qui and page. A reply that is read successfully is logged under
	 * the tag GetEZVideoList.
	 */
	public String getEZCommntsList(String username,String password,int page) {
		String result=null;

		try{
			String methodName = "GetEZVideoList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("ussername",username);
			request.addProperty("password",password);
			request.addProperty("page",page);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			
			
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("GetEZVideoList", result);
			
		}catch(Exception e){
			result=null;
		}
		
		return result;
	}
	
	/**
	 * Sends GetVideosInfo with no properties and logs the reply text under GetVideosInfo. On an
	 * unreadable reply the catch sets result to null.
	 */
	public String GetVideoSquareList() {
		String result=null;
		try {
			String methodName = "GetVideosInfo";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			
			
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("GetVideosInfo", result);
		} catch (Exception e) {
			result=null;
		}
		
		return result;
	}
	/**
	 * Sends UserLogin with the keys userName and userPass. On success it logs the user name under
	 * Login_User and the whole reply under Login; the password itself is not logged. A transport
	 * failure yields the fixed Status -1 JSON.
	 */
	public String UserLogin(String userName,String userPass){
		String result=null;
		try{
			   String  methodName="UserLogin";
			  String  soapAction=nameSpace+methodName;
			   SoapObject  request=new SoapObject(nameSpace,methodName);
			   request.addProperty("userName",userName);		
			   request.addProperty("userPass",userPass);
			   SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			   envelope.bodyOut=request;
			   envelope.dotNet=true;
			   envelope.setOutputSoapObject(request);
			 // Reads myApp.httpUrl before the transport is built. On an instance with a null myApp
			 // the call therefore fails here already, and the outer catch returns null.
			 System.out.println("myApp.httpUrl+httpDir.."+myApp.httpUrl+httpDir);
			   HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			  
				try {
					httpTransport.call(soapAction, envelope);
					} catch (Exception e) {
						e.printStackTrace();
						return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
					}
				SoapObject sb=(SoapObject)envelope.bodyIn;
				result=sb.getProperty(0).toString();
				Log.d("Login_User",userName );
				Log.d("Login", result);
		}
		
		catch(Exception e){
		result=null;
		}
		
		

		
	   return result;	 
		}
	/**
	 * Sends GetPoliceReback with qui only, and logs a readable reply under the tag Login.
	 */
	public String getCustomOnLineList(String qui) {
		String result=null;
		try {
			 String  methodName="GetPoliceReback";
			  String  soapAction=nameSpace+methodName;
			   SoapObject  request=new SoapObject(nameSpace,methodName);
			   request.addProperty("qui",qui);
			   SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			   
			   
			   envelope.bodyOut=request;
			   
			   envelope.dotNet=true;
			   envelope.setOutputSoapObject(request);
			   HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			   try {
					httpTransport.call(soapAction, envelope);
					} catch (Exception e) {
						e.printStackTrace();
						return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
					}
				SoapObject sb=(SoapObject)envelope.bodyIn;
				result=sb.getProperty(0).toString();
				
				Log.d("Login", result);
		} catch (Exception e) {
			result=null;
		}
		
		
		
		return result;
	}
	
	/**
	 * Prints qui before the try. Even a call that later fails leaves qui on standard output.
	 */
	public String getUserInfo(String qui){
		System.out.println("qui...."+qui);
		String result=null;
		// Sends GetUserInfo with qui and logs the reply under GetUserInfo. Failures follow the
		// usual split: Status -1 JSON if the transport throws, null if the reply cannot be read.
		try {
			String  methodName="GetUserInfo";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("GetUserInfo", result);
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	
	/**
	 * Sends GetUserBaseInfo with qui and userid. Like getUserInfo, it prints qui to standard
	 * output before anything else, then logs the reply under GetUserBaseInfo.
	 */
	public String GetUserBaseInfo(String qui,String userid){
		System.out.println("qui...."+qui);
		String result=null;
		try {
			String  methodName="GetUserBaseInfo";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("userid",userid);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("GetUserBaseInfo", result);
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	
	/**
	 * Sends UserRegister with the whole user record as one string under the key user. No qui is
	 * sent. The reply is logged under the tag Login.
	 */
	public String UserRegister(String strUser){
		String result=null;
		try {
			String  methodName="UserRegister";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("user", strUser);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("Login", result);
		} catch (Exception e) {
			result=null;
		}
		return result;
	}

	
	/**
	 * qui is printed to stdout; the user payload, which may carry a new password, is not.
	 */
	public String UserUpdate(String qui,String strUser){
		String result=null;
		try {
			// The operation name UserUpdate is shared with UserUpdatePwd, which builds the very
			// same request.
			String  methodName="UserUpdate";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			System.out.println("qui..."+qui);
			request.addProperty("user",strUser);
			System.out.println("user...");
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			// Prints the full endpoint URL after the transport is built. A null myApp fails on the
			// transport line first, so this print does not run in that case.
			System.out.println("|myApp.httpUrl+httpDir.."+myApp.httpUrl+httpDir);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("UserUpdate", result);
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	/**
	 * Sends exactly the request UserUpdate sends: operation UserUpdate with qui and user, the same
	 * prints, and the same UserUpdate log tag. Whatever separates a password change from a general
	 * update is carried only inside strUser.
	 */
	public String UserUpdatePwd(String qui,String strUser){
		String result=null;
		try {
			String  methodName="UserUpdate";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			System.out.println("qui..."+qui);
			request.addProperty("user",strUser);
			System.out.println("user...");
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			System.out.println("|myApp.httpUrl+httpDir.."+myApp.httpUrl+httpDir);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("UserUpdate", result);
		} catch (Exception e) {
			result=null;
		}
		return result;
	}


	
	/**
	 * Sends GetWorkHintInfo with qui, bptype as an integer and fileTime as a string. The reply is
	 * logged under GetWorkHintInfo.
	 */
	public String GetWorkHintInfo(String qui,int bptype,String fileTime){
		String result=null;
		try {
			String  methodName="GetWorkHintInfo";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("bptype",bptype);
			request.addProperty("fileTime",fileTime);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("GetWorkHintInfo", result);
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	/**
	 * Sends CreateWorkAccept with qui, bptype and the workAccept record as one string. The reply
	 * is logged under the tag GetWorkHintInfo, the same tag as the method above.
	 */
	public String CreateWorkAccept(String qui,int bptype,String workAccept){
		String result=null;
		try {
			String  methodName="CreateWorkAccept";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("bptype",bptype);
			request.addProperty("workAccept",workAccept);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("GetWorkHintInfo", result);
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	/**
	 * Sends GetWorkAcceptTotle with the same workType, acceptStatus and isRead filters that
	 * GetWorkAcceptList takes, but without the startPos and totle paging pair.
	 */
	public String GetWorkAcceptTotle(String qui,int workType,int acceptStatus,int isRead){
		String result=null;
		try {
			String  methodName="GetWorkAcceptTotle";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("workType",workType);
			request.addProperty("acceptStatus",acceptStatus);
			request.addProperty("isRead",isRead);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("GetWorkAcceptTotle", result);
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	/**
	 * Sends GetWorkAcceptTotleByPolice with qui and workType only. It is the count counterpart of
	 * GetWorkAcceptListByPolice.
	 */
	public String GetWorkAcceptTotleByPolice(String qui,int workType){
		String result=null;
		try {
			String  methodName="GetWorkAcceptTotleByPolice";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("workType",workType);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
			Log.d("GetWorkAcceptTotleByPolice", result);
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	/**
	 * Sends GetWorkAcceptList with three filters and the paging pair startPos and totle. The
	 * values are passed exactly as given: startPos 20 with totle 10 goes out as 20 and 10. Nothing
	 * here checks for zero or negative values.
	 */
	public String GetWorkAcceptList(String qui,int workType,int acceptStatus,int isRead,int startPos,int totle){
		String result=null;
		try {
			String  methodName="GetWorkAcceptList";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("workType",workType);
			request.addProperty("acceptStatus",acceptStatus);
			request.addProperty("isRead",isRead);
			request.addProperty("startPos",startPos);
			request.addProperty("totle",totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	/**
	 * Sends DeleteNoticeForum with qui, and commId under the key id.
	 */
	public String DeleteNoticeForum(String qui,String commId){
		String result=null;
		try{
			String methodName = "DeleteNoticeForum";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("id", commId);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetWorkAcceptListByPolice with qui, workType, startPos and totle. Unlike
	 * GetWorkAcceptList, it sends no acceptStatus or isRead filter.
	 */
	public String GetWorkAcceptListByPolice(String qui,int workType,int startPos,int totle){
		String result=null;
		try {
			String  methodName="GetWorkAcceptListByPolice";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("workType",workType);
			request.addProperty("startPos",startPos);
			request.addProperty("totle",totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	/**
	 * Sends UpdateWorkAccept with qui and the workAccept record as one string. A transport failure
	 * gives the fixed Status -1 JSON; an unreadable reply gives null.
	 */
	public String UpdateWorkAccept(String qui,String workAccept){
		String result=null;
		try{
			String methodName = "UpdateWorkAccept";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("workAccept", workAccept);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
		
	}
	
	/**
	 * Sends GetWorkAccept with qui and the record id under the key id.
	 */
	public String GetWorkAccept(String qui,String id){
		String result=null;
		try{
			String methodName = "GetWorkAccept";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("id", id);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends CreateNewQuestion with qui and questionAnswer.
	 */
	public String CreateNewQuestion(String qui,String questionAnswer){
		String result=null;
		try {
			String  methodName="CreateNewQuestion";
			String soapAction=nameSpace+methodName;
			// Logs the questionAnswer payload under the tag question before the request is built,
			// so it is logged even when the call later fails.
			Log.d("question", questionAnswer);
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("questionAnswer",questionAnswer);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	/**
	 * Sends UpdateQuestionAnswer with qui and the questionAnswer string. The flow matches
	 * CreateNewQuestion, without the log line.
	 */
	public String UpdateQuestionAnswer(String qui,String questionAnswer){
		String result=null;
		try {
			String  methodName="UpdateQuestionAnswer";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("questionAnswer",questionAnswer);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
			
		} catch (Exception e) {
			result=null;
		}
		return result;
	
		
	}
	
	/**
	 * Sends GetQuestionAnswerList with the filters workType, acceptStatus and isRead and the
	 * paging pair startPos and totle, all as integers except qui.
	 */
	public String GetQuestionAnswerList(String qui,int workType,int acceptStatus,int isRead,int startPos,int totle){
		String result=null;
		try {
			String  methodName="GetQuestionAnswerList";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("workType",workType);
			request.addProperty("acceptStatus",acceptStatus);
			request.addProperty("isRead",isRead);
			request.addProperty("startPos",startPos);
			request.addProperty("totle",totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();

		} catch (Exception e) {
			result=null;
		}
		return result;
		
	}
	
	/**
	 * Sends GetQuestionAnswerTotle. Note the key IsRead with a capital I, whereas
	 * GetWorkAcceptTotle and GetQuestionAnswerList use isRead. The key must keep this case to
	 * reach the intended parameter.
	 */
	public String GetQuestionAnswerTotle(String qui,int workType,int acceptStatus,int IsRead){
		String result=null;
		try {
			String  methodName="GetQuestionAnswerTotle";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("workType",workType);
			request.addProperty("acceptStatus",acceptStatus);
			request.addProperty("IsRead",IsRead);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
		} catch (Exception e) {
			result=null;
		}
		return result;
		
		
	}
	
	/**
	 * Sends GetQuestionAnswer with qui and the id string.
	 */
	public String GetQuestionAnswer(String qui,String id){
		String result=null;
		try{
			String methodName = "GetQuestionAnswer";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("id", id);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetUserCommunityList with qui only.
	 */
	public String GetUserCommunityList(String qui){
		String result=null;
		try{
			String methodName = "GetUserCommunityList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetAllCommunityList with qui and a street string. Results follow the usual split:
	 * reply text, Status -1 JSON, or null.
	 */
	public String GetAllCommunityList(String qui,String street){
		String result=null;
		try{
			String methodName = "GetAllCommunityList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("street", street);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends UserJoinCommunity with qui and the community id under the lowercase key commid.
	 */
	public String UserJoinCommunity(String qui,String commid){
		String result=null;
		try{
			String methodName = "UserJoinCommunity";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("commid", commid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetNoticeTotle with qui, workType and a keyWord string. GetNoticeList takes no
	 * keyword, so a count filtered by keyWord and a page fetched by GetNoticeList may cover
	 * different notices.
	 */
	public String GetNoticeTotle(String qui,int workType,String keyWord){
		String result=null;
		try{
			String methodName = "GetNoticeTotle";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("workType", workType);
			request.addProperty("keyWord", keyWord);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetNoticeList with qui, workType, startPos and totle. It uses a 10000 ms timeout, the
	 * shortest here, so a slow server returns the fallback JSON three times sooner than in other
	 * calls.
	 */
	public String GetNoticeList(String qui,int workType,int startPos,int totle){
		String result=null;
		try{
			String methodName = "GetNoticeList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("workType", workType);
			request.addProperty("startPos", startPos);
			request.addProperty("totle", totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 10000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetNotice with qui and the notice id.
	 */
	public String GetNotice(String qui,String id){
		String result=null;
		try{
			String methodName = "GetNotice";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("id", id);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends CreateNoticeForum. The text argument goes under the key ForumName, and NoticeID links
	 * the entry to its notice.
	 */
	public String CreateNoticeForum(String qui,String text,String NoticeID){
		String result=null;
		try{
			String methodName = "CreateNoticeForum";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("ForumName", text);
			request.addProperty("NoticeID", NoticeID);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetNoticeForum with qui and id.
	 */
	public String GetNoticeForum(String qui,String id){
		String result=null;
		try{
			String methodName = "GetNoticeForum";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("id", id);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	
	/**
	 * Sends GetWorkPoliceList with qui only. GetWorkPoliceListByType adds an integer type.
	 */
	public String GetWorkPoliceList(String qui){
		String result=null;
		try{
			String methodName = "GetWorkPoliceList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	/**
	 * Sends GetWorkPoliceListByType with qui and type as an integer.
	 */
	public String GetWorkPoliceListByType(String qui,int type){
		String result=null;
		try{
			String methodName = "GetWorkPoliceListByType";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("type", type);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends CreatePoliceGrade with qui and the policeGrade record as one string.
	 */
	public String CreatePoliceGrade(String qui,String policeGrade){
		String result=null;
		try{
			String methodName = "CreatePoliceGrade";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("policeGrade", policeGrade);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetPoliceGradeList with qui and the paging pair startPos and totle, unchecked.
	 */
	public String GetPoliceGradeList(String qui,int startPos,int totle){
		String result=null;
		try{
			String methodName = "GetPoliceGradeList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("startPos", startPos);
			request.addProperty("totle", totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	/**
	 * Sends GetPoliceGradeNumberCurrentMonth with qui and PoliceID. The current month is not sent
	 * from here.
	 */
	public String GetPoliceGradeNumberCurrentMonth(String qui,String PoliceID){
		String result=null;
		try{
			String methodName = "GetPoliceGradeNumberCurrentMonth";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("PoliceID", PoliceID);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	/**
	 * Sends GetPhoneVersion with phoneType as an integer and no qui. A successful result therefore
	 * depends only on phoneType and the endpoint.
	 */
	public String GetPhoneVersion(int phoneType){
		String result=null;
		try {
			String methodName="GetPhoneVersion";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("phoneType", phoneType);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut =request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Sends GetPublicReportTotle with qui only. It is the count counterpart of
	 * GetPublicReportList.
	 */
	public String GetPublicReportTotle(String qui){
		String result=null;
		try{
			String methodName = "GetPublicReportTotle";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetPublicReportList with qui, startPos and totle.
	 */
	public String GetPublicReportList(String qui,int startPos,int totle){
		String result=null;
		try{
			String methodName = "GetPublicReportList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("startPos", startPos);
			request.addProperty("totle", totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends CreateQuestionAnswerTheme with qui and the theme string.
	 */
	public String CreateQuestionAnswerTheme(String qui,String questionAnswerTheme){
		String result=null;
		try{
			String methodName = "CreateQuestionAnswerTheme";
			String soapAction = nameSpace + methodName;
			// Logs the theme payload under the tag Theme before the request is built, as
			// CreateNewQuestion does for its payload.
			Log.d("Theme", questionAnswerTheme);
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("questionAnswerTheme", questionAnswerTheme);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	// Sends no request; hands back the given qui unchanged.
	public String GetQuestionAnswerThemeTotleByPolice(String qui,int workType){
		String result=qui;
		try {
			// Only the operation name and action strings are composed. No envelope or transport is
			// created, so workType is ignored and myApp is never read; the method behaves the same
			// on an instance built with a Context.
			String  methodName="GetQuestionAnswerThemeTotle";
			String soapAction=nameSpace+methodName;
		} catch (Exception e) {
			result=null;
		}
		return result;
		
	}
	/**
	 * Sends GetQuestionAnswerThemeTotle. The isRead argument goes out under the key IsReadPhone.
	 * For separate phone and police read flags, see GetQuestionAnswerThemeTotleWithIsRead.
	 */
	public String GetQuestionAnswerThemeTotle(String qui,int workType,int acceptStatus,int isRead){
		String result=null;
		try {
			String  methodName="GetQuestionAnswerThemeTotle";
			String soapAction=nameSpace+methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui",qui);
			request.addProperty("workType",workType);
			request.addProperty("acceptStatus",acceptStatus);
			request.addProperty("IsReadPhone",isRead);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport=new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb=(SoapObject)envelope.bodyIn;
			result=sb.getProperty(0).toString();
		} catch (Exception e) {
			result=null;
		}
		return result;
		
	}
	
	/**
	 * Sends GetQuestionAnswerThemeList with workType, acceptStatus, startPos and totle. It sends
	 * no read flag, unlike its count counterpart above.
	 */
	public String GetQuestionAnswerThemeList(String qui,int workType,int acceptStatus,int startPos,int totle){
		String result=null;
		try{
			String methodName = "GetQuestionAnswerThemeList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("workType", workType);
			request.addProperty("acceptStatus", acceptStatus);
			request.addProperty("startPos", startPos);
			request.addProperty("totle", totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends AddQuestionAnswerDetail with qui and the detail record as one string.
	 */
	public String AddQuestionAnswerDetail(String qui,String questionAnswerDetail){
		String result=null;
		try{
			String methodName = "AddQuestionAnswerDetail";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("questionAnswerDetail", questionAnswerDetail);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetQuestionAnswerDetailTotle with qui and bpid. It is the count counterpart of
	 * GetQuestionAnswerDetailList for the same bpid.
	 */
	public String GetQuestionAnswerDetailTotle(String qui,String bpid){
		String result=null;
		try{
			String methodName = "GetQuestionAnswerDetailTotle";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("bpid", bpid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetQuestionAnswerDetailList with qui, bpid, startPos and totle.
	 */
	public String GetQuestionAnswerDetailList(String qui,String bpid,int startPos,int totle){
		String result=null;
		try{
			String methodName = "GetQuestionAnswerDetailList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("bpid", bpid);
			request.addProperty("startPos", startPos);
			request.addProperty("totle", totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	
	
	/**
	 * Sends CreateQuestionAnswerAppoint with qui and the appointment record as one string.
	 */
	public String CreateQuestionAnswerAppoint(String qui,String questionAnswerAppoint){
		String result=null;
		try{
			String methodName = "CreateQuestionAnswerAppoint";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("questionAnswerAppoint", questionAnswerAppoint);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	/**
	 * Sends GetPublicQuestionAnswerTotle with qui and workType.
	 */
	public String GetPublicQuestionAnswerTotle(String qui,int workType){
		String result=null;
		try{
			String methodName = "GetPublicQuestionAnswerTotle";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("workType", workType);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
		
	}
	/**
	 * Sends GetPubliccQuestionAnswerList. The operation name is spelled with a double c, and both
	 * the request element and the SOAP action use that exact spelling.
	 */
	public String GetPubliccQuestionAnswerList(String qui,int workType,int startPos,int totle){
		String result=null;
		try{
			String methodName = "GetPubliccQuestionAnswerList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("workType", workType);
			request.addProperty("startPos", startPos);
			request.addProperty("totle", totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
		
	}
	
	/**
	 * Sends GetQuestionAnswerThemeTotleWithIsRead with separate IsReadPhone and IsReadPolice flags
	 * alongside workType and acceptStatus.
	 */
	public String GetQuestionAnswerThemeTotleWithIsRead(String qui,int workType,int acceptStatus,int IsReadPhone,int IsReadPolice){
		String result=null;
		try{
			String methodName = "GetQuestionAnswerThemeTotleWithIsRead";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("workType", workType);
			request.addProperty("acceptStatus", acceptStatus);
			request.addProperty("IsReadPhone", IsReadPhone);
			request.addProperty("IsReadPolice", IsReadPolice);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	
	/**
	 * Sends GetQuestionAnswerThemeListWithIsRead with the same four filters as the count method
	 * above, plus the paging pair startPos and totle.
	 */
	public String GetQuestionAnswerThemeListWithIsRead(String qui,int workType,int acceptStatus,int IsReadPhone,int IsReadPolice,int startPos,int totle){
		String result=null;
		try{
			String methodName = "GetQuestionAnswerThemeListWithIsRead";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("workType", workType);
			request.addProperty("acceptStatus", acceptStatus);
			request.addProperty("IsReadPhone", IsReadPhone);
			request.addProperty("IsReadPolice", IsReadPolice);
			request.addProperty("startPos", startPos);
			request.addProperty("totle", totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetOnlineQuestionAnswerThemeId with qui, phoneUserId and policeId, all as strings.
	 */
	public String GetOnlineQuestionAnswerThemeId(String qui,String phoneUserId,String policeId){
		String result=null;
		try{
			String methodName = "GetOnlineQuestionAnswerThemeId";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("phoneUserId", phoneUserId);
			request.addProperty("policeId", policeId);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
		
	}
	
	
	/**
	 * Sends GetPoliceStationTotle with qui only. It is the count counterpart of
	 * GetPoliceStationList.
	 */
	public String GetPoliceStationTotle(String qui){
		String result=null;
		try{
			String methodName = "GetPoliceStationTotle";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetPoliceStationList with qui, startPos and totle.
	 */
	public String GetPoliceStationList(String qui,int startPos,int totle){
		String result=null;
		try{
			String methodName = "GetPoliceStationList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("startPos", startPos);
			request.addProperty("totle", totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends UserAttentionPolice with qui and PoliceId.
	 */
	public String UserAttentionPolice(String qui,String PoliceId){
		String result=null;
		try{
			String methodName = "UserAttentionPolice";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("PoliceId",PoliceId);
			// Logs PoliceId before the call, so the id is logged even when the request then fails.
			Log.d("关注民警", PoliceId);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();					
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends UserDeleteAttentionPolice with the same two keys as UserAttentionPolice, without the
	 * log line.
	 */
	public String UserDeleteAttentionPolice(String qui,String PoliceId){
		String result=null;
		try{
			String methodName = "UserDeleteAttentionPolice";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("PoliceId",PoliceId);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	/**
	 * Sends GetUserAttentionCommunityPoliceList with qui only.
	 */
	public String GetUserAttentionCommunityPoliceList(String qui){
		String result=null;
		try{
			String methodName = "GetUserAttentionCommunityPoliceList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetUnreadTotle with qui and workType as an integer.
	 */
	public String GetUnreadTotle(String qui,int workType){
		String result=null;
		try{
			String methodName = "GetUnreadTotle";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("workType", workType);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	
	/**
	 * Sends WorkAcceptStop with qui and the record id.
	 */
	public String WorkAcceptStop(String qui,String id){
		String result=null;
		try{
			String methodName = "WorkAcceptStop";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("id", id);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends CreateNewWeiBo with qui and the weibo record as one string.
	 */
	public String CreateNewWeiBo(String qui,String weibo){
		String result=null;
		try{
			String methodName = "CreateNewWeiBo";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("weibo", weibo);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends GetWorkAcceptPoliceStationList with qui and type as an integer.
	 */
	public String GetWorkAcceptPoliceStationList(String qui,int type){
		String result=null;
		try{
			String methodName = "GetWorkAcceptPoliceStationList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("type", type);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Sends CreateFeedback with qui and the feedback string under the key fb.
	 */
	public String CreateFeedback(String qui,String fb){
		String result=null;
		try{
			String methodName = "CreateFeedback";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("fb", fb);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;	
		
	}
	/**
	 * Sends AddChatWork with qui and the chat record under the key ChatWorkString.
	 */
	public String AddChatWork(String qui,String ChatWorkString){
		String result=null;
		try{
			String methodName = "AddChatWork";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("ChatWorkString", ChatWorkString);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					return "{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
			result=sb.getProperty(0).toString();
		}catch(Exception e){
			
		}
		return result;	
		
	}
	/**
	 * Sends UpdateEndReplayInfoAndStatus with qui and id and returns nothing. The caller cannot
	 * tell success from failure, and qui, id and the operation name are printed to standard output
	 * first.
	 */
	public void UpdateEndReplayInfoAndStatus(String qui,String id){
		try{
			System.out.println(qui);
			System.out.println(id);
			System.out.println("UpdateEndReplayInfoAndStatus");
			String methodName = "UpdateEndReplayInfoAndStatus";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("id", id);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(myApp.httpUrl+httpDir, 30000);
			try {
				// Unlike the String methods, a failed call here only prints its stack trace and
				// does not return. Execution falls through to the reply read, and any exception
				// that follows ends in the empty outer catch.
				httpTransport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
				}
			SoapObject sb =(SoapObject) envelope.bodyIn;
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Sends GetChatWorkList with qui, bpid, RequestType, LineNumber and Totle. LineNumber is a
	 * long, so ksoap2 writes it as a long value rather than an int.
	 */
	public String GetChatWorkList(String qui,String bpid,int RequestType,long LineNumber,int Totle){
		// Starts from the fixed Status -1 JSON, and everything below sits in one try. Any failure,
		// whether in the transport, the cast or the property read, returns that fallback, so this
		// method never returns null.
		String result="{\"Status\":-1,\"Message\":\"用户校验错误\",\"ReplyObject\":0}";
		try{
			String methodName = "GetChatWorkList";
			String soapAction = nameSpace + methodName;
			SoapObject request=new SoapObject(nameSpace,methodName);
			request.addProperty("qui", qui);
			request.addProperty("bpid", bpid);
			request.addProperty("RequestType", RequestType);
			request.addProperty("LineNumber", LineNumber);
			request.addProperty("Totle", Totle);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.bodyOut=request;
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			// Built without a timeout argument, so the transport's own default timeout applies
			// instead of the 30000 ms the other methods pass.
			HttpTransportSE transprot=new HttpTransportSE(myApp.httpUrl+httpDir);
			transprot.call(soapAction,envelope);
			SoapObject sb =(SoapObject) envelope.bodyIn;
			// Replaces the fallback only when the reply is a SoapObject with at least one
			// property.
			result=sb.getProperty(0).toString();
		}catch(Exception e){
		}
		return result;
	}
}
