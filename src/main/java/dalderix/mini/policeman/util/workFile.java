/*
 * Holds one work-file category: file names and paths in two lists, rows as string-keyed maps, and
 * the category and service ids.
 */
package dalderix.mini.policeman.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class workFile {
	/**
	 * 工作文件参数类
	 */
	public ArrayList<String> file_name = new ArrayList<String>();
	public ArrayList<String> file_path = new ArrayList<String>();
	public List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	public int file_type_id;//类别id
	public String file_type_name;//类别名字
	public int serviceId;//服务项目id
}
