/*
 * Models one request with its reply status, reply text and attached files, and converts it between
 * JSON and fields. Two parsers share the same field mapping: converToObject unwraps a reply whose
 * Status is 200 and whose ReplyObject holds the record, and converToObjectFromList reads a bare
 * record. Both append parsed files to FileList. ConvertToJson writes a passed-in instance back
 * with a nested file array.
 */
package dalderix.mini.policeman.object;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
<Request>
    <id>0</id>
    <bptype>0</bptype>
    <RequestID>0</RequestID>
    <RequestDate>0</RequestDate>
    <RequestInfo>0</RequestInfo>
    <RequesStatus>0</RequesStatus>
    <IsPublic>0</IsPublic>
    <ReplyID></ReplyID>
    <ReplyDate>0</ReplyDate>
    <PoliceName>0</PoliceName>
    <ReplyInfo>0</ReplyInfo>
    <IsRead>0</IsRead>
    <FileList>
        <ActionTypeSub>0</ActionTypeSub>
        <FilePath>0</FilePath>
        <FileType>0</FileType>
    </FileList>
</Request>
 */
public class QuestionAnswer {
    public String id;
    public int bptype;
    public String RequestID;
    public String RequestDate;
    public String RequestInfo;
    public int RequesStatus;
    public int IsPublic;
    public String ReplyID;
    public String ReplyDate;
    public String PoliceName;
    public String ReplyInfo;
    public int IsRead;
    /**
     * The parsers only append to this list and never clear it, so parsing twice into the same
     * object doubles the files.
     */
    public ArrayList<FileInfo> FileList = new ArrayList<FileInfo>();

    /*
    <?xml version="1.0" encoding="utf-8" ?>
      <RequestCreateObject>
         <id>0</id>
         <bptype>0</bptype>
         <RequestID>0</RequestID>
         <RequestDate>0</RequestDate>
         <RequestInfo>0</RequestInfo>
         <RequesStatus>0</RequesStatus>
         <IsPublic>0</IsPublic>
         <ReplyId>0</ReplyId>
         <ReplyDate>0</ReplyDate>
         <PoliceName>0</PoliceName>
         <ReplyInfo>0</ReplyInfo>
         <IsRead>0</IsRead>
         <FileList xsi:nil="true" />
     </RequestCreateObject>
     */
    public boolean converToObject(String strResult) {
        boolean flag = false;
        Log.d("分析源", strResult);
        JSONTokener jsonParser = new JSONTokener(strResult);
        try {
            JSONObject person = (JSONObject) jsonParser.nextValue();
            // getString also throws when Status is missing, so a reply without Status fails here
            // before the numeric check.
            Log.d("status", person.getString("Status"));
            if (person.getInt("Status") == 200) {
                // ReplyObject is read as a string and tokenized again. This works whether the
                // reply embeds the record as a nested object or as a JSON-encoded string, because
                // getString returns the object's text in the first case.
                JSONTokener fileObject = new JSONTokener(person.getString("ReplyObject"));
                JSONObject resultFile = (JSONObject) fileObject.nextValue();
                this.id = resultFile.getString("id");
                this.bptype = resultFile.getInt("bptype");
                this.RequestID = resultFile.getString("RequestID");
                this.RequestDate = resultFile.getString("RequestDate");
                this.RequestInfo = resultFile.getString("RequestInfo");
                this.RequesStatus = resultFile.getInt("RequesStatus");
                this.IsPublic = resultFile.getInt("IsPublic");
                this.ReplyID = resultFile.getString("ReplyID");
                this.ReplyDate = resultFile.getString("ReplyDate");
                this.PoliceName = resultFile.getString("PoliceName");
                this.ReplyInfo = resultFile.getString("ReplyInfo");
                this.IsRead = resultFile.getInt("IsRead");
                // A JSON null in FileList comes back from getString as the text "null", so both
                // null and an empty string mean no attachments and leave FileList as it is.
                String FileInfo1 = resultFile.getString("FileList");
                if (FileInfo1.compareTo("null") == 0 || FileInfo1.compareTo("") == 0) {

                } else {
                    // getJSONArray needs a real array here; if FileList is a string holding array
                    // text, it throws and the whole parse returns false.
                    JSONArray arrFile = resultFile.getJSONArray("FileList");
                    for (int i = 0; i < arrFile.length(); i++) {
                        // Each element is turned to text and tokenized again, so an element may be
                        // either a nested object or a string containing one.
                        JSONTokener fileListObject = new JSONTokener(arrFile.getString(i));
                        JSONObject resultFileInfo = (JSONObject) fileListObject.nextValue();
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.id = resultFileInfo.getString("id");
                        fileInfo.FilePath = resultFileInfo.getString("FilePath");
                        fileInfo.FileTime = resultFileInfo.getString("FilePath");
                        // A JSON null ActionType becomes 0, and any other non-numeric text makes
                        // getInt throw and aborts the parse. For example, ActionType null and
                        // ActionTypeSub 2 give 0 and 2.
                        if (resultFileInfo.getString("ActionType").compareTo("null") == 0) {
                            fileInfo.ActionType = 0;
                        } else {
                            fileInfo.ActionType = resultFileInfo.getInt("ActionType");
                        }
                        if (resultFileInfo.getString("ActionTypeSub").compareTo("null") == 0) {
                            fileInfo.ActionTypeSub = 0;
                        } else {
                            fileInfo.ActionTypeSub = resultFileInfo.getInt("ActionTypeSub");
                        }
                        this.FileList.add(fileInfo);
                    }
                }
                flag = true;
            }
        } catch (Exception e) {

        }

        return flag;
    }

    /**
     * Parses a bare record, as found in a list, with no Status envelope. Otherwise it behaves like
     * converToObject.
     */
    public boolean converToObjectFromList(String strResult) {
        // Uses the same record mapping, null-FileList rule and append-only file handling as
        // converToObject. Only the Status check and the ReplyObject unwrapping are skipped, so any
        // object with the record keys returns true.
        boolean flag = false;
        Log.d("分析源", strResult);

        try {
            JSONTokener fileObject = new JSONTokener(strResult);
            JSONObject resultFile = (JSONObject) fileObject.nextValue();
            this.id = resultFile.getString("id");
            this.bptype = resultFile.getInt("bptype");
            this.RequestID = resultFile.getString("RequestID");
            this.RequestDate = resultFile.getString("RequestDate");
            this.RequestInfo = resultFile.getString("RequestInfo");
            this.RequesStatus = resultFile.getInt("RequesStatus");
            this.IsPublic = resultFile.getInt("IsPublic");
            this.ReplyID = resultFile.getString("ReplyID");
            this.ReplyDate = resultFile.getString("ReplyDate");
            this.PoliceName = resultFile.getString("PoliceName");
            this.ReplyInfo = resultFile.getString("ReplyInfo");
            this.IsRead = resultFile.getInt("IsRead");
            String FileInfo1 = resultFile.getString("FileList");
            if (FileInfo1.compareTo("null") == 0 || FileInfo1.compareTo("") == 0) {

            } else {
                JSONArray arrFile = resultFile.getJSONArray("FileList");
                for (int i = 0; i < arrFile.length(); i++) {
                    JSONTokener fileListObject = new JSONTokener(arrFile.getString(i));
                    JSONObject resultFileInfo = (JSONObject) fileListObject.nextValue();
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.id = resultFileInfo.getString("id");
                    fileInfo.FilePath = resultFileInfo.getString("FilePath");
                    fileInfo.FileTime = resultFileInfo.getString("FilePath");
                    if (resultFileInfo.getString("ActionType").compareTo("null") == 0) {
                        fileInfo.ActionType = 0;
                    } else {
                        fileInfo.ActionType = resultFileInfo.getInt("ActionType");
                    }
                    if (resultFileInfo.getString("ActionTypeSub").compareTo("null") == 0) {
                        fileInfo.ActionTypeSub = 0;
                    } else {
                        fileInfo.ActionTypeSub = resultFileInfo.getInt("ActionTypeSub");
                    }
                    this.FileList.add(fileInfo);
                }
            }
            flag = true;

        } catch (Exception e) {

        }

        return flag;
    }

    /**
     * Writes the passed-in model with the same keys the parsers read, except that each file
     * carries only FilePath, FileType and ActionTypeSub. FileList is always an array, empty when
     * there are no files. Null strings are left out because put with null removes the key, and a
     * JSONException yields an empty string.
     */
    public String ConvertToJson(QuestionAnswer model) {
        String jsonStr = "";
        JSONObject modelJsonObject = new JSONObject();
        try {
            modelJsonObject.put("id", model.id);
            modelJsonObject.put("bptype", model.bptype);
            modelJsonObject.put("RequestID", model.RequestID);
            modelJsonObject.put("RequestDate", model.RequestDate);
            modelJsonObject.put("RequestInfo", model.RequestInfo);
            modelJsonObject.put("RequesStatus", model.RequesStatus);
            modelJsonObject.put("IsPublic", model.IsPublic);
            modelJsonObject.put("ReplyID", model.ReplyID);
            modelJsonObject.put("ReplyDate", model.ReplyDate);
            modelJsonObject.put("PoliceName", model.PoliceName);
            modelJsonObject.put("ReplyInfo", model.ReplyInfo);
            modelJsonObject.put("IsRead", model.IsRead);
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
