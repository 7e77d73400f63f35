/*
 * Holds one reply entry with its author id, text, user type, file descriptors and attached files,
 * and serializes a passed-in instance to a JSON object string.
 */
package dalderix.mini.policeman.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
<ReplyInfo>
    <id>0</id>
    <bpid>0</bpid>
    <UserID>0</UserID>
    <CreateDate>0</CreateDate>
    <Info>0</Info>
    <UserType>0</UserType>
    <FilesType>0</FilesType>
    <FilesName>0</FilesName>
    <FileList xsi:nil="true"/>
</ReplyInfo>
* */
public class QuestionAnswerDetail {
    public String id;
    public String bpid;
    public String UserID;
    public String CreateDate;
    public String Info;
    public int UserType;
    public int fileType;
    public String fileName;
    public ArrayList<FileInfo> FileList = new ArrayList<FileInfo>();

    /**
     * Written out as HasFile. It is an int rather than a boolean, and nothing in this class sets
     * it, so it stays 0 unless a caller assigns it.
     */
    public int hasFile;

    /**
     * Some Java names differ from their JSON keys: fileType and fileName go out as FilesType and
     * FilesName, and hasFile as HasFile. FileList is always written as an array, empty when there
     * are no files, and each entry holds FilePath, FileType and ActionTypeSub.
     */
    public String ConvertToJson(QuestionAnswerDetail model) {
        String jsonStr = "";
        JSONObject modelJsonObject = new JSONObject();
        try {
            modelJsonObject.put("id", model.id);
            modelJsonObject.put("bpid", model.bpid);
            modelJsonObject.put("UserID", model.UserID);
            modelJsonObject.put("CreateDate", model.CreateDate);
            modelJsonObject.put("Info", model.Info);
            modelJsonObject.put("UserType", model.UserType);
            modelJsonObject.put("FilesType",model.fileType);
            modelJsonObject.put("FilesName",model.fileName);
            modelJsonObject.put("HasFile",model.hasFile);
            JSONArray arrFiles = new JSONArray();
            for (int i = 0; i < model.FileList.size(); i++) {
                JSONObject file = new JSONObject();
                file.put("FilePath", model.FileList.get(i).FilePath);
                file.put("FileType", model.FileList.get(i).FileType);
                file.put("ActionTypeSub", model.FileList.get(i).ActionTypeSub);
                arrFiles.put(file);
            }
            modelJsonObject.put("FileList", arrFiles);
            jsonStr = modelJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
