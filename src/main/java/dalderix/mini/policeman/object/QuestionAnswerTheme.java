/*
 * Holds the summary fields of one question thread and serializes a passed-in instance to a flat
 * JSON object string whose keys match the field names.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;

//微回复用户
public class QuestionAnswerTheme {
    public String id;
    public int bptype;
    public String RequestID;
    public String CreateDate;
    public String QuestionTitle;
    public int QuestionStatus;
    public int IsPublic;
    public String EndTime;
    public String EndPoliceReply;
    public String EndPhoneReply;
    public int IsReadPhone;
    public int IsReadPolice;
    public String ReplyID;
    public String ReplyDept;


    /**
     * Int fields such as QuestionStatus, IsReadPhone and IsReadPolice are always written. Null
     * strings are omitted because put with null removes the key. A JSONException prints the trace
     * and returns an empty string.
     */
    public String ConvertToJson(QuestionAnswerTheme model) {
        String jsonStr = "";
        JSONObject modelJsonObject = new JSONObject();
        try {
            modelJsonObject.put("id", model.id);
            modelJsonObject.put("bptype", model.bptype);
            modelJsonObject.put("RequestID", model.RequestID);
            modelJsonObject.put("CreateDate", model.CreateDate);
            modelJsonObject.put("QuestionTitle", model.QuestionTitle);
            modelJsonObject.put("QuestionStatus", model.QuestionStatus);
            modelJsonObject.put("IsPublic", model.IsPublic);
            modelJsonObject.put("EndTime", model.EndTime);
            modelJsonObject.put("EndPoliceReply", model.EndPoliceReply);
            modelJsonObject.put("EndPhoneReply", model.EndPhoneReply);
            modelJsonObject.put("IsReadPhone", model.IsReadPhone);
            modelJsonObject.put("IsReadPolice",model.IsReadPolice);
            modelJsonObject.put("ReplyDept",model.ReplyDept);
            jsonStr = modelJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }


}
