/*
 * Holds request credentials and device details and converts them to and from JSON. Serialization
 * writes a flat object. Parsing accepts only a reply whose Status is 200 and reads the same keys
 * from that same top-level object.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryBaseInfo {
    public String RequestID;
    public String RequestPass;
    public String Imei;
    public String Phone;
    public int UserType;
    public int Version;

    public String ConvertToJson(QueryBaseInfo model) {
        String jsonStr = "";
        JSONObject modelJsonObject = new JSONObject();
        try {
            modelJsonObject.put("RequestID", model.RequestID);
            modelJsonObject.put("RequestPass", model.RequestPass);
            modelJsonObject.put("UserType", model.UserType);
            modelJsonObject.put("Imei", model.Imei);
            modelJsonObject.put("Phone", model.Phone);
            modelJsonObject.put("Version", model.Version);
            jsonStr = modelJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Returns true only when Status equals 200 and all six keys are present with the right types;
     * a missing key, a non-object input or a non-numeric Status sends the catch to return false.
     * For example, a reply with Status 500 returns false and leaves every field unchanged.
     */
    public boolean ConvertToObject(String strResult) {
        boolean flag = false;
        JSONTokener jsonParser = new JSONTokener(strResult);
        try {
            JSONObject person = (JSONObject) jsonParser.nextValue();
            if (person.getInt("Status") == 200) {

                this.RequestID = person.getString("RequestID");
                this.RequestPass = person.getString("RequestPass");
                this.Imei = person.getString("Imei");
                this.Phone = person.getString("Phone");
                this.UserType = person.getInt("UserType");
                this.Version = person.getInt("Version");
                flag = true;
            }
        } catch (Exception ex) {

        }
        return flag;
    }
}
