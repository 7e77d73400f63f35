/*
 * Holds a record with id, bpid, request id and request text, and serializes a passed-in instance
 * to a flat JSON object string.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;

//预约
public class QuestionAnswerAppoint {
    public String id;
    public String bpid;
    public String RequestID;
    public String RequestInfo;

    /**
     * Null fields are omitted, since put with null removes the key; a JSONException returns an
     * empty string.
     */
    public String ConvertToJson(QuestionAnswerAppoint model) {
        String jsonStr = "";
        JSONObject modelJsonObject = new JSONObject();
        try {
            modelJsonObject.put("id", model.id);
            modelJsonObject.put("bpid", model.bpid);
            modelJsonObject.put("RequestID", model.RequestID);
            modelJsonObject.put("RequestInfo", model.RequestInfo);
            jsonStr = modelJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
