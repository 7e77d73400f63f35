/*
 * Holds one request record and converts it from and to JSON. converToObject parses the reply
 * envelope: it fails unless Status is 200, then reads ReplyObject as text and parses that again
 * into the scalar fields, the ReplyInfo entries and the FileList entries, appending to the two
 * lists. A failure in the envelope or scalar fields returns false, while errors inside either list
 * are swallowed and keep the entries read before them. ConvertToJson builds a JSON object from the
 * model argument, not from this instance, with both lists as arrays.
 */
package dalderix.mini.policeman;

import android.util.Log;

import java.util.ArrayList;

import dalderix.mini.policeman.object.FileInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WorkAccept {
    public String id;
    public int bptype;
    public String RequestID;
    public String RequesTime;
    public String ApplyName;
    public String ApplyIDNum;
    public String ApplyPhone;
    public String ApplyInfo;
    public int RequesStatus;
    public String ReplyDept;
    public String ReplyID;
    public String ReplyDate;
    public int IsRead;
    public int ReplyStatus;
    public ArrayList<ExchangInfo> ReplyInfo = new ArrayList<ExchangInfo>();
    public ArrayList<FileInfo> FileList = new ArrayList<FileInfo>();

    public boolean converToObject(String strResult) {
        JSONTokener jsonParser = new JSONTokener(strResult);
        JSONObject person;
        JSONObject resultFile;
        try {
            person = (JSONObject) jsonParser.nextValue();
            Log.d("status", person.getString("Status"));
            // Any other status returns false before a field is assigned, so the object keeps its
            // earlier values.
            if (person.getInt("Status") != 200) {
                return false;
            }
            // getString coerces a nested object to its JSON text, so ReplyObject is accepted both
            // as an embedded object and as an encoded string; text that isn't an object fails the
            // cast and ends in the outer catch with false.
            JSONTokener fileObject = new JSONTokener(person.getString("ReplyObject"));
            resultFile = (JSONObject) fileObject.nextValue();
            // A missing key or a non-numeric value for an int field throws here, returning false
            // with the fields before it already set.
            id = resultFile.getString("id");
            bptype = resultFile.getInt("bptype");
            RequestID = resultFile.getString("RequestID");
            RequesTime = resultFile.getString("RequesTime");
            ApplyName = resultFile.getString("ApplyName");
            ApplyIDNum = resultFile.getString("ApplyIDNum");
            ApplyPhone = resultFile.getString("ApplyPhone");
            ApplyInfo = resultFile.getString("ApplyInfo");
            RequesStatus = resultFile.getInt("RequesStatus");
            ReplyDept = resultFile.getString("ReplyDept");
            ReplyID = resultFile.getString("ReplyID");
            ReplyDate = resultFile.getString("ReplyDate");
            ReplyStatus = resultFile.getInt("ReplyStatus");
            IsRead = resultFile.getInt("IsRead");
            String replyInfo = resultFile.getString("ReplyInfo");
            Log.d("ReplyInfo", replyInfo);
            // A JSON null reads back through getString as the text null, which marks an absent
            // reply list; a real array is fetched again with getJSONArray.
            if (replyInfo.compareTo("null") != 0) {
                try {
                    Log.d("ReplyInfo1", replyInfo);
                    JSONArray arrReply = resultFile.getJSONArray("ReplyInfo");
                    Log.d("ReplyInfo2", replyInfo);
                    for (int i = 0; i < arrReply.length(); i++) {
                        // Each element is turned back into text and parsed again, so both embedded
                        // objects and encoded strings work; if, say, the third element lacks
                        // Message, the first two stay in ReplyInfo and the rest are skipped.
                        JSONTokener replyObject = new JSONTokener(arrReply.getString(i));
                        JSONObject resultReply = (JSONObject) replyObject.nextValue();
                        ExchangInfo info = new ExchangInfo();
                        info.DataTime = resultReply.getString("DataTime");
                        info.Message = resultReply.getString("Message");
                        info.Sender = resultReply.getString("Sender");
                        info.ReplyId = resultReply.getString("ReplyId");
                        Log.d("info.Message", info.Message);
                        ReplyInfo.add(info);
                    }
                } catch (Exception e) {

                }
            }
            // A null FileList ends parsing with success, but a missing FileList key throws and
            // returns false.
            String FileInfo = resultFile.getString("FileList");
            if(FileInfo.compareTo("null")==0){
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        try {
            // This reads FileList from resultFile. If it cannot be read as an array, the catch
            // below ignores it and the file list stays empty.
            JSONArray arrFile = resultFile.getJSONArray("FileList");
            for (int i = 0; i < arrFile.length(); i++) {
                JSONTokener fileListObject = new JSONTokener(arrFile.getString(i));
                JSONObject resultFileInfo = (JSONObject) fileListObject.nextValue();
                FileInfo info = new FileInfo();
                info.id = resultFileInfo.getString("id");
                info.FilePath = resultFileInfo.getString("FilePath");
                info.FileTime = resultFileInfo.getString("FilePath");
                // ActionType and ActionTypeSub default to 0 when null; otherwise getInt also
                // accepts a numeric string, so a value of "5" gives 5.
                if(resultFileInfo.getString("ActionType").compareTo("null")==0)
                {
                    info.ActionType=0;
                }else {
                    info.ActionType = resultFileInfo.getInt("ActionType");
                }
                if(resultFileInfo.getString("ActionTypeSub").compareTo("null")==0)
                {
                    info.ActionTypeSub=0;
                }else{
                    info.ActionTypeSub = resultFileInfo.getInt("ActionTypeSub");
                }
                FileList.add(info);
            }
        } catch (Exception e) {
        }
        // Reached after the file list is read or its errors ignored, so true here does not mean
        // every file entry was parsed.
        return true;
    }

    /**
     * org.json's put removes a key whose value is null, so null string fields are left out of the
     * output; if put throws, the stack trace is printed and an empty string is returned.
     */
    public String ConvertToJson(WorkAccept model) {
        String jsonStr = "";
        //生成Json
        JSONObject modelJsonObject = new JSONObject();
        try {
            modelJsonObject.put("id", model.id);
            modelJsonObject.put("bptype", model.bptype);
            modelJsonObject.put("RequestID", model.RequestID);
            modelJsonObject.put("RequesTime", model.RequesTime);
            modelJsonObject.put("ApplyName", model.ApplyName);
            modelJsonObject.put("ApplyIDNum", model.ApplyIDNum);
            modelJsonObject.put("ApplyPhone", model.ApplyPhone);
            modelJsonObject.put("ApplyInfo", model.ApplyInfo);
            modelJsonObject.put("RequesStatus", model.RequesStatus);
            modelJsonObject.put("ReplyDept", model.ReplyDept);
            modelJsonObject.put("ReplyID", model.ReplyID);
            modelJsonObject.put("ReplyDate", model.ReplyDate);
            modelJsonObject.put("IsRead", model.IsRead);
            modelJsonObject.put("ReplyStatus", model.ReplyStatus);
            JSONArray arrFiles=new JSONArray();
            // File entries carry only FilePath, FileType, ActionType and ActionTypeSub, so the id
            // and FileTime read by converToObject are not written back.
            for(int i=0;i<model.FileList.size();i++){
                JSONObject fileObj=new JSONObject();
                fileObj.put("FilePath",model.FileList.get(i).FilePath);
                fileObj.put("FileType",model.FileList.get(i).FileType);
                fileObj.put("ActionType",model.FileList.get(i).ActionType);
                fileObj.put("ActionTypeSub",model.FileList.get(i).ActionTypeSub);
                arrFiles.put(fileObj);
            }
            modelJsonObject.put("FileList", arrFiles);
            JSONArray arrReplyInfo=new JSONArray();
            for(int i=0;i<model.ReplyInfo.size();i++){
                JSONObject fileObj=new JSONObject();
                fileObj.put("DataTime",model.ReplyInfo.get(i).DataTime);
                fileObj.put("Message",model.ReplyInfo.get(i).Message);
                fileObj.put("ReplyId",model.ReplyInfo.get(i).ReplyId);
                fileObj.put("Sender", model.ReplyInfo.get(i).Sender);
                arrReplyInfo.put(fileObj);
            }
            modelJsonObject.put("ReplyInfo",arrReplyInfo);
            jsonStr= modelJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }


}
