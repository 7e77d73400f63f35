/*
 * Moves files between the device and a single FTP server whose host, port, account and directories
 * are held in static fields. Every public method is self-contained: it opens a fresh FTPClient,
 * connects, logs in, and continues only when both the login result and the reply code show
 * success. It then switches to binary passive mode and a remote directory, transfers files, logs
 * out, and disconnects in a finally block, reporting success only as a boolean. Uploads read local
 * paths supplied by the caller; downloads write under localDir, and every download target first
 * passes through localDirFile, which rejects any path that resolves outside that directory. No
 * connection is shared between methods, so calls need no particular order.
 */
package dalderix.mini.policeman.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dalderix.mini.policeman.MiniSecApp;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ftpService {
	/**
	 * Public and non-final, so other code can point every later call at a different host; each
	 * method reads it at the moment it connects.
	 */
	public static String url = "203.0.113.10";
	private static int port = 82;
	private static String userName = "FTP_USER";
	private static String userPass = "FTP_PASSWORD";
	private static String remoteDir = "/";
	// 定义下载到本地的路径
	private static String localDir = "/mnt/sdcard/Police";
	/**
	 * Server directory read by downloadIconFile and downLoadPhoto; downFileByUserType uses the
	 * same path through its own local literal.
	 */
	private static String policeIconDir = "/PhoneApp";
	/**
	 * Server directory read only by downloadVideoFiles.
	 */
	private static String videoIconDir = "/VedioPhoto";
	private static String localUserDir = "/mnt/sdcard/Police/user";

	/**
	 * Uploads each file into remoteDir under the name userNO + "_" + file name, so userNO "1001"
	 * with "a.jpg" becomes "1001_a.jpg". The local path is the path entry and the name joined with
	 * no separator added, so each path entry must end in one. Both lists are read by the index of
	 * arrFileName, so arrFilePath must be at least as long. Returns true only if every store
	 * succeeded; an empty list returns true once login succeeds.
	 */
	public static boolean ftpFilesToServer(String userNO,
			ArrayList<String> arrFilePath, ArrayList<String> arrFileName) {
		boolean flag = false;
		FTPClient ftpClient = new FTPClient();
		FileInputStream fis = null;
		try {
			// 设置文件名的编码格式
			ftpClient.setControlEncoding("GBK");
			ftpClient.connect(url, port);

			FTPClientConfig config = new FTPClientConfig(
					FTPClientConfig.SYST_NT);
			config.setServerLanguageCode("zh");
			// 判断是否登录成功
			boolean loginReply = ftpClient.login(userName, userPass);
			// 通过Reply Code判断是否成功
			int reply = ftpClient.getReplyCode();
			// Both checks must pass; otherwise nothing is sent and flag stays false.
			if (loginReply && FTPReply.isPositiveCompletion(reply)) {
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				Log.v("upload", remoteDir);
				// 切换到上传目录
				ftpClient.changeWorkingDirectory(remoteDir);
				String str = ftpClient.printWorkingDirectory();
				Log.v("upload", str);
				// 读取要上传的文件
				boolean stored = true;
				for (int i = 0; i < arrFileName.size(); i++) {
					// A missing local file throws FileNotFoundException, which skips the remaining
					// files and logout and makes the method return false.
					fis = new FileInputStream(arrFilePath.get(i)
							+ arrFileName.get(i));

					// 保存到FTP Server的路径
					stored = ftpClient.storeFile(userNO+"_" + arrFileName.get(i), fis) && stored;
					Log.d("ftpClient", arrFileName.get(i));
					Log.d("ftpClient", localDir + arrFileName.get(i));
					fis.close();
				}

				// 退出ftpServer
				ftpClient.logout();
				flag = stored;
			}
		} catch (IOException e) {
			Log.d("ddd", e.getMessage());
			flag = false;
		} finally {
			try {
				// Attempted on every path, including after a failed connect or a mid-loop
				// exception, so the socket is released before returning.
				ftpClient.disconnect();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				Log.d("ddd", ioe.getMessage());
			}
		}

		return flag;
	}

	/**
	 * @param strFilePath
	 *            本地文件路径集合
	 * @param strFileName
	 *            服务器端保存的文件名集合
	 */
	public static boolean uploadFile(List<String> strFilePath,
			List<String> strFileName, String remoteDir) {
		// Starts false, so an empty list returns false, unlike the two-argument uploadFile, which
		// returns true.
		boolean flag = false;
		FTPClient ftpClient = new FTPClient();
		FileInputStream fis = null;
		try {
			System.out.println("\t 建立ftp连接");
			FTPClientConfig config = new FTPClientConfig(
					FTPClientConfig.SYST_NT);
			config.setServerLanguageCode("zh");
			// 设置文件名的编码格式
			ftpClient.setControlEncoding("UTF-8");
			// Connect timeout of 30 seconds in milliseconds; this method alone sends remote names
			// as UTF-8, while the others use GBK.
			ftpClient.setConnectTimeout(30000);
			System.out.println(url);
			System.out.println(port);
			ftpClient.connect(url, port);

			System.out.println("userName.." + userName);
			// 判断是否登录成功
			boolean loginReply = ftpClient.login(userName, userPass);
			System.out.println("ftp登录状态。。。" + loginReply);

			// 通过Reply Code判断是否成功
			int reply = ftpClient.getReplyCode();
			System.out.println("returnCode..." + reply);
			if (loginReply && FTPReply.isPositiveCompletion(reply)) {
				// The remoteDir parameter shadows the static field, so the caller chooses the
				// target directory here.
				Log.v("upload", remoteDir);
				// 切换到上传目录
				ftpClient.changeWorkingDirectory(remoteDir);

				ftpClient.setBufferSize(2048);
				ftpClient.enterLocalPassiveMode();
				// 设置文件传输格式
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				// 读取本地要上传的文件

				for (int i = 0; i < strFilePath.size(); i++) {
					String filepath = strFilePath.get(i).toString();
					System.out.println("第：" + filepath + "/ i.." + i);
					File file = new File(filepath);
					// A missing local file is not an exception here: fis stays null, the store is
					// skipped and flag becomes false, but the loop continues.
					if (file.exists()) {
						fis = new FileInputStream(file);

					} else {
						fis = null;
					}
					System.out.println("ftpClient.isConnected()..."
							+ ftpClient.isConnected());
					if (ftpClient.isConnected() && fis != null) {
						// storeFile runs before the AND, so each file is still attempted; at i ==
						// 0 earlier state is ignored, and afterwards one failure keeps flag false.
						// For three files where the second fails: true, false, false.
						flag = ftpClient.storeFile(strFileName.get(i), fis)
								&& (i == 0 || flag);
						System.out.println("result.." + flag);

					} else
						flag = false;
					Log.d("ftpClient", strFileName.get(i));
					if (fis != null)
						fis.close();
				}
				ftpClient.logout();
			} else {
				flag = false;
			}
		} catch (IOException e) {
			Log.d("ddd", e.getMessage());
			flag = false;
		} finally {
			try {
				ftpClient.disconnect();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				Log.d("ddd", ioe.getMessage());
			}
		}

		return flag;
	}

	/**
	 * "本地文件名"文件集合
	 */
	public static boolean uploadFile(List<String> localPaths, List<String> remoteNames) {
		// Each localPaths entry is a full local path stored under the matching remoteNames entry
		// in remoteDir. stored starts true, so an empty list returns true, and a missing local
		// file aborts the loop through FileNotFoundException.
		boolean flag = false;
		FTPClient ftpClient = new FTPClient();
		FileInputStream fis = null;
		try {
			FTPClientConfig config = new FTPClientConfig(
					FTPClientConfig.SYST_NT);
			config.setServerLanguageCode("zh");
			// 设置文件名的编码格式
			ftpClient.setControlEncoding("GBK");
			ftpClient.connect(url, port);
			// 判断是否登录成功
			boolean loginReply = ftpClient.login(userName, userPass);

			// 通过Reply Code判断是否成功
			int reply = ftpClient.getReplyCode();
			if (loginReply && FTPReply.isPositiveCompletion(reply)) {
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				Log.v("upload", remoteDir);
				// 切换到上传目录
				ftpClient.changeWorkingDirectory(remoteDir);
				String str = ftpClient.printWorkingDirectory();
				Log.v("upload", str);
				// 读取要上传的文件
				boolean stored = true;
				for (int i = 0; i < localPaths.size(); i++) {
					fis = new FileInputStream(localPaths.get(i));
					// 保存到FTP Server的路径
					stored = ftpClient.storeFile(remoteNames.get(i), fis) && stored;
					Log.d("ftpClient", remoteNames.get(i));
					fis.close();
				}

				// 退出ftpServer
				ftpClient.logout();
				flag = stored;
			}
		} catch (IOException e) {
			Log.d("ddd", e.getMessage());
			flag = false;
		} finally {
			try {
				ftpClient.disconnect();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				Log.d("ddd", ioe.getMessage());
			}
		}

		return flag;
	}

	/**
	 * 根据用户类型下载FTP资源
	 * 
	 * @param userType
	 *            小于等于0代表是普通用户，大于0代表是警察用户
	 */
	public static boolean downFileByUserType(String strFileName, int userType) {
		boolean flag = false;
		FTPClient ftp = new FTPClient();
		// Remote directory used when userType is greater than zero; zero and negative values use
		// remoteDir.
		String policeUrl = "/PhoneApp";
		try {
			FTPClientConfig config = new FTPClientConfig(
					FTPClientConfig.SYST_NT);
			config.setServerLanguageCode("zh");
			// 设置文件名的编码格式
			ftp.setControlEncoding("GBK");
			// 连接FTP服务器
			ftp.connect(url, port);

			// 判断是否登录成功
			boolean loginReply = ftp.login(userName, userPass);

			// 如果登录成功
			int reply = ftp.getReplyCode();
			if (loginReply && FTPReply.isPositiveCompletion(reply)) {
				// 设置以二进制流的方式传输
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				Log.d("ftpDown", "登录成功");

				// 如果是警察用户
				if (userType > 0) {
					ftp.changeWorkingDirectory(policeUrl);
				} else {
					// 如果是普通用户
					ftp.changeWorkingDirectory(remoteDir);
				}

				// localDirFile throws IOException for a name that resolves outside localDir, such
				// as "../x", so nothing is opened and the catch returns false.
				File localfile = localDirFile(localDir + "/" + strFileName);
				// 读取要写入的本地文件目录(文件不存在时，自动创建)
				FileOutputStream bos = new FileOutputStream(localfile);
				Log.d("localDir", localDir + "/" + strFileName);

				// 带缓冲的写入本地文件
				BufferedOutputStream buffOut = new BufferedOutputStream(bos);
				// 以字节流方式下传
				boolean retrieved = ftp.retrieveFile(strFileName, buffOut);
				// Closed before the delete so buffered bytes are flushed and the file is no longer
				// held open.
				buffOut.close();
				// FileOutputStream has already created or truncated the local file, so a false
				// retrieve, such as a missing remote file, removes it rather than leaving an empty
				// or partial copy.
				if (!retrieved)
					localfile.delete();
				flag = retrieved;
				// 退出ftpServer
				ftp.logout();
			} else {
				Log.d("remoteDir", "6666666666");
				flag = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
			Log.d("remoteDir", "777777777");
			Log.d("ddddddd", "这里出问题了？");
		} finally {
			try {
				ftp.disconnect();
			} catch (IOException ioe) {
			}
		}
		return flag;

	}

	/**
	 * Downloads filename from videoIconDir into localDir under the same name; the flow and failure
	 * handling match downFile, and only the remote directory differs.
	 */
	public static boolean downloadVideoFiles(String filename) {
		boolean flag = false;
		FTPClient ftp = new FTPClient();
		try {
			FTPClientConfig config = new FTPClientConfig(
					FTPClientConfig.SYST_NT);
			config.setServerLanguageCode("zh");
			// 设置文件名的编码格式
			ftp.setControlEncoding("GBK");
			// 连接FTP服务器
			ftp.connect(url, port);

			// 判断是否登录成功
			boolean loginReply = ftp.login(userName, userPass);

			// 如果登录成功
			int reply = ftp.getReplyCode();
			Log.d("reply", "reply=" + reply + "loginResult=" + loginReply);
			if (loginReply && FTPReply.isPositiveCompletion(reply)) {
				// 设置以二进制流的方式传输
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				Log.d("ftpDown", "登录成功");
				// 切换到FTP服务器中存放视频图片的文件夹下
				ftp.changeWorkingDirectory(videoIconDir);
				Log.d("policeIconDir", videoIconDir);

				File localfile = localDirFile(localDir + "/" + filename);
				Log.d("policeIconDir", localDir + "/" + filename);

				// 带缓冲的写入本地文件
				BufferedOutputStream buffOut = new BufferedOutputStream(
						new FileOutputStream(localfile));
				Log.d("remoteDir", "111111111111");
				// 以字节流方式下传
				boolean retrieved = ftp.retrieveFile(filename, buffOut);
				Log.d("remoteDir", "12222222221");
				buffOut.close();
				if (!retrieved)
					localfile.delete();
				Log.d("remoteDir", "33333333");
				flag = retrieved;
				Log.d("remoteDir", "44444444");
				// 退出ftpServer
				ftp.logout();
				Log.d("remoteDir", "55555555");
			} else {
				Log.d("videoIconDir", "6666666666");
				flag = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
			Log.d("videoIconDir", "777777777");
			Log.d("ddddddd", "这里出问题了？");
		} finally {
			try {
				Log.d("videoIconDir", "8888888888");
				ftp.disconnect();
				Log.d("videoIconDir", "9999999999");
			} catch (IOException ioe) {
			}
		}
		return flag;
	}

	/**
	 * 下载警察头像
	 * 
	 * @param strFileName
	 *            下载文件名
	 */
	public static boolean downloadIconFile(String strFileName) {
		// Same flow as downFile, but reads from policeIconDir.
		boolean flag = false;
		FTPClient ftp = new FTPClient();
		try {
			FTPClientConfig config = new FTPClientConfig(
					FTPClientConfig.SYST_NT);
			config.setServerLanguageCode("zh");
			// 设置文件名的编码格式
			ftp.setControlEncoding("GBK");
			// 连接FTP服务器
			ftp.connect(url, port);

			// 判断是否登录成功
			boolean loginReply = ftp.login(userName, userPass);

			// 如果登录成功
			int reply = ftp.getReplyCode();
			if (loginReply && FTPReply.isPositiveCompletion(reply)) {
				// 设置以二进制流的方式传输
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				Log.d("ftpDown", "登录成功");
				// 切换到FTP服务器中存放头像的文件夹下
				ftp.changeWorkingDirectory(policeIconDir);
				Log.d("policeIconDir", policeIconDir);

				File localfile = localDirFile(localDir + "/" + strFileName);
				Log.d("policeIconDir", localDir + "/" + strFileName);

				// 带缓冲的写入本地文件
				BufferedOutputStream buffOut = new BufferedOutputStream(
						new FileOutputStream(localfile));
				Log.d("remoteDir", "111111111111");
				// 以字节流方式下传
				boolean retrieved = ftp.retrieveFile(strFileName, buffOut);
				Log.d("remoteDir", "12222222221");
				buffOut.close();
				if (!retrieved)
					localfile.delete();
				Log.d("remoteDir", "33333333");
				flag = retrieved;
				Log.d("remoteDir", "44444444");
				// 退出ftpServer
				ftp.logout();
				Log.d("remoteDir", "55555555");
			} else {
				Log.d("remoteDir", "6666666666");
				flag = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
			Log.d("remoteDir", "777777777");
			Log.d("ddddddd", "这里出问题了？");
		} finally {
			try {
				Log.d("remoteDir", "8888888888");
				ftp.disconnect();
				Log.d("remoteDir", "9999999999");
			} catch (IOException ioe) {
			}
		}
		return flag;
	}

	/**
	 * 下载远程FTP服务器文件
	 * 
	 * @param strFileName
	 *            下载文件名
	 */
	public static boolean downFile(String strFileName) {
		// Reads from remoteDir and writes to localDir + "/" + strFileName, so "a.jpg" lands at
		// "/mnt/sdcard/Police/a.jpg" when localDir is unchanged.
		boolean flag = false;
		FTPClient ftp = new FTPClient();
		try {
			FTPClientConfig config = new FTPClientConfig(
					FTPClientConfig.SYST_NT);
			config.setServerLanguageCode("zh");
			// 设置文件名的编码格式
			ftp.setControlEncoding("GBK");
			// 连接FTP服务器
			ftp.connect(url, port);

			// 判断是否登录成功
			boolean loginReply = ftp.login(userName, userPass);

			// 如果登录成功
			int reply = ftp.getReplyCode();
			if (loginReply && FTPReply.isPositiveCompletion(reply)) {
				// 设置以二进制流的方式传输
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				Log.d("ftpDown", "登录成功");

				ftp.changeWorkingDirectory(remoteDir);
				Log.d("remoteDir", remoteDir);

				File localfile = localDirFile(localDir + "/" + strFileName);
				Log.d("remoteDir", localDir + "/" + strFileName);

				// 带缓冲的写入本地文件
				BufferedOutputStream buffOut = new BufferedOutputStream(
						new FileOutputStream(localfile));
				Log.d("remoteDir", "111111111111");
				// 以字节流方式下传
				boolean retrieved = ftp.retrieveFile(strFileName, buffOut);
				Log.d("remoteDir", "12222222221");
				buffOut.close();
				if (!retrieved)
					localfile.delete();
				Log.d("remoteDir", "33333333");
				flag = retrieved;
				Log.d("remoteDir", "44444444");
				// 退出ftpServer
				ftp.logout();
				Log.d("remoteDir", "55555555");
			} else {
				Log.d("remoteDir", "6666666666");
				flag = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
			Log.d("remoteDir", "777777777");
			Log.d("ddddddd", "这里出问题了？");
		} finally {
			try {
				Log.d("remoteDir", "8888888888");
				ftp.disconnect();
				Log.d("remoteDir", "9999999999");
			} catch (IOException ioe) {
			}
		}
		return flag;
	}

	/**
	 * 下载用户头像
	 * 
	 * @param app
	 *            应用实例
	 * @param userID
	 *            用户名
	 * @param localName
	 *            本地文件名称
	 */
	public static boolean downLoadPhoto(MiniSecApp app, String userID,
			String localName) {
		// The remote file name is not passed in but looked up first: the user record is fetched
		// through app.webSrv, using the current userBase serialized to JSON.
		String data = app.webSrv.GetUserBaseInfo(
				app.userBase.ConvertToJson(app.userBase), userID);
		JSONTokener jsonParser = new JSONTokener(data);
		// 下载成功与否标志
		boolean flag = false;
		String strFileName = "";
		try {
			// 此时就不用再使用new JSONObject(String s)了
			JSONObject person = (JSONObject) jsonParser.nextValue();
			if (person.getInt("Status") != 200) {
				return false;
			}
			String replyOb = person.getString("ReplyObject");
			jsonParser = new JSONTokener(replyOb);

			JSONObject resultFile = (JSONObject) jsonParser.nextValue();
			strFileName = resultFile.getString("Photo");
		} catch (Exception ex) {
			// Any parse, cast or missing-key failure returns false before any FTP connection is
			// opened.
			return false;
		}

		FTPClient ftp = new FTPClient();
		try {
			FTPClientConfig config = new FTPClientConfig(
					FTPClientConfig.SYST_NT);
			config.setServerLanguageCode("zh");
			// 设置文件名的编码格式
			ftp.setControlEncoding("GBK");
			// 连接FTP服务器
			ftp.connect(url, port);

			// 判断是否登录成功
			boolean loginReply = ftp.login(userName, userPass);

			// 如果登录成功
			int reply = ftp.getReplyCode();
			if (loginReply && FTPReply.isPositiveCompletion(reply)) {
				// 设置以二进制流的方式传输
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				Log.d("ftpDown", "登录成功");

				// 切换到FTP服务器中存放头像的文件夹下
				ftp.changeWorkingDirectory(policeIconDir);
				Log.d("policeIconDir", policeIconDir);

				// The remote name comes from Photo but the local file uses localName, so the
				// caller decides where the photo is stored.
				File localfile = localDirFile(localDir + "/" + localName);
				Log.d("localDir", localDir + "/" + strFileName);

				// 带缓冲的写入本地文件
				BufferedOutputStream buffOut = new BufferedOutputStream(
						new FileOutputStream(localfile));
				Log.d("localDir", "111111111111");
				// 以字节流方式下传
				boolean retrieved = ftp.retrieveFile(strFileName, buffOut);
				Log.d("remoteDir", "12222222221");
				buffOut.close();
				if (!retrieved)
					localfile.delete();
				Log.d("remoteDir", "33333333");
				flag = retrieved;
				Log.d("remoteDir", "44444444");
				// 退出ftpServer
				ftp.logout();
				Log.d("remoteDir", "55555555");
			} else {
				Log.d("remoteDir", "6666666666");
				flag = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
			Log.d("remoteDir", "777777777");
			Log.d("ddddddd", "这里出问题了？");
		} finally {
			try {
				Log.d("remoteDir", "8888888888");
				ftp.disconnect();
				Log.d("remoteDir", "9999999999");
			} catch (IOException ioe) {
			}
		}
		return flag;
	}

	/**
	 * Downloads strFileName from the Chat folder under remoteDir into
	 * localDir/FileType/strFileName. The FileType subfolder must already exist, because
	 * FileOutputStream does not create parent directories; its absence ends in false through the
	 * catch, and localDirFile rejects a FileType that climbs out of localDir.
	 */
	public static boolean downLoadChatFile(String strFileName, String FileType) {
		boolean flag = false;
		FTPClient ftp = new FTPClient();
		try {
			FTPClientConfig config = new FTPClientConfig(
					FTPClientConfig.SYST_NT);
			config.setServerLanguageCode("zh");
			// 设置文件名的编码格式
			ftp.setControlEncoding("GBK");
			// 连接FTP服务器
			ftp.connect(url, port);

			// 判断是否登录成功
			boolean loginReply = ftp.login(userName, userPass);

			// 如果登录成功
			int reply = ftp.getReplyCode();
			if (loginReply && FTPReply.isPositiveCompletion(reply)) {
				// 设置以二进制流的方式传输
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				Log.d("ftpDown", "登录成功");

				String chatdir = remoteDir + "/Chat/";
				// 切换到FTP服务器中存放聊天文件的文件夹下
				ftp.changeWorkingDirectory(chatdir);
				Log.d("remoteDir", remoteDir);

				File localfile = localDirFile(localDir + "/" + FileType + "/"
						+ strFileName);
				Log.d("remoteDir", localDir + "/" + strFileName);

				// 带缓冲的写入本地文件
				BufferedOutputStream buffOut = new BufferedOutputStream(
						new FileOutputStream(localfile));
				Log.d("remoteDir", "111111111111");
				// 以字节流方式下传
				boolean retrieved = ftp.retrieveFile(strFileName, buffOut);
				Log.d("remoteDir", "12222222221");
				buffOut.close();
				if (!retrieved)
					localfile.delete();
				Log.d("remoteDir", "33333333");
				flag = retrieved;
				Log.d("remoteDir", "44444444");
				// 退出ftpServer
				ftp.logout();
				Log.d("remoteDir", "55555555");
			} else {
				Log.d("remoteDir", "6666666666");
				flag = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
			Log.d("remoteDir", "777777777");
			Log.d("ddddddd", "这里出问题了？");
		} finally {
			try {
				Log.d("remoteDir", "8888888888");
				ftp.disconnect();
				Log.d("remoteDir", "9999999999");
			} catch (IOException ioe) {
			}
		}
		return flag;
	}

	/**
	 * Uploads the local file at localName to /chat under the name Filename. Transfer errors are
	 * caught in an inner block, so only connect or login errors reach the outer catch.
	 */
	public static boolean upLoadChatFile(final String localName,
			final String Filename) {
		boolean flag = false;
		FTPClient ftpClient = new FTPClient();
		try {
			FTPClientConfig config = new FTPClientConfig(
					FTPClientConfig.SYST_NT);
			config.setServerLanguageCode("zh");
			// 设置文件名的编码格式
			ftpClient.setControlEncoding("GBK");
			// 20-second connect timeout, shorter than the 30 seconds used by the three-argument
			// uploadFile.
			ftpClient.setConnectTimeout(20000);
			ftpClient.connect(url, port);
			// 判断是否登录成功
			boolean loginReply = ftpClient.login(userName, userPass);

			// 通过Reply Code判断是否成功
			int reply = ftpClient.getReplyCode();
			if (loginReply && FTPReply.isPositiveCompletion(reply)) {

				try {
					// 切换到上传目录
					ftpClient.makeDirectory("/chat");
					// The result of makeDirectory is ignored, so an existing /chat does not stop
					// the upload; commons-net leaves the working directory unchanged if this
					// change fails.
					ftpClient.changeWorkingDirectory("/chat");
					ftpClient.setBufferSize(1024);
					ftpClient.enterLocalPassiveMode();
					ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
					FileInputStream fis = new FileInputStream(localName);
					flag = ftpClient.storeFile(Filename, fis);
					fis.close();

				} catch (IOException ex) {
					ex.printStackTrace();
					flag = false;
				}

			} else {
				flag = false;
				Log.d("remoteDir", "6666666666");
			}
		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			try {
				// Logout is attempted even when login was refused or connect threw; any
				// IOException from logout or disconnect makes the method return false, even after
				// storeFile succeeded.
				ftpClient.logout();
				ftpClient.disconnect();
			} catch (IOException ioe) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 本地文件必须位于localDir目录之下
	 */
	private static File localDirFile(String path) throws IOException {
		// Canonicalizing both sides resolves "..", "." and symbolic links before the prefix test.
		// With localDir "/mnt/sdcard/Police", "/mnt/sdcard/Police/a.jpg" passes, while
		// "/mnt/sdcard/Police/../x" resolves to "/mnt/sdcard/x" and is rejected.
		File base = new File(localDir).getCanonicalFile();
		File file = new File(path);
		// The appended separator keeps a sibling such as "/mnt/sdcard/PoliceX/a" from matching and
		// also rejects localDir itself, so only entries strictly inside it pass.
		if (!file.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid local file name: " + path);
		}
		// Returns the path as given rather than its canonical form; callers open it directly with
		// FileOutputStream.
		return file;
	}
}
