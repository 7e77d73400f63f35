/*
 * Holds one grading record, made of three int fields plus identifying strings and a note, and
 * serializes a passed-in instance to a JSON object string with the same key names.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;

//警员评分
public class PoliceGrade {
    public String id;
    public String PoliceId;
    public int Service;
    public int Norm;
    public int Justice;
    public String Info;
    public String RequestID;
    public String RequestDate;

    /**
     * Serializes the argument rather than this, so any instance can format another. String fields
     * that are null are left out, because JSONObject.put with a null value removes the key. On a
     * JSONException the method prints the trace and returns an empty string.
     */
    public String ConvertToJson(PoliceGrade model) {
        String jsonStr = "";
        JSONObject modelJsonObject = new JSONObject();
        try {
            modelJsonObject.put("id", model.id);
            modelJsonObject.put("PoliceId", model.PoliceId);
            modelJsonObject.put("RequestID", model.RequestID);
            modelJsonObject.put("RequestDate", model.RequestDate);
            modelJsonObject.put("Service", model.Service);
            modelJsonObject.put("Norm", model.Norm);
            modelJsonObject.put("Justice", model.Justice);
            modelJsonObject.put("Info", model.Info);
            jsonStr = modelJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
