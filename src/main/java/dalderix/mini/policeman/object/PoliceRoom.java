/*
 * Holds a police room together with its assigned officer and an attention marker, and converts
 * between that record and a flat JSON object with matching key names. ConvertToJson formats a
 * passed-in instance, while ConverToObject fills this instance from a JSON string and reports
 * success as a boolean.
 */
package dalderix.mini.policeman.object;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PoliceRoom {

    public String RoomId;
    public String RoomName;
    public String RoomPhoto;
    public String RoomPhone;
    public String RoomStreetInfo;
    public String PoliceId;
    public String PoliceName;
    public String PolicePhone;
    public String PoliceNumber;
    public String PolicePhoto;
    public int IsAttention;

    /**
     * 转换为字符串
     */
    public String ConvertToJson(PoliceRoom model) {
        // Null string fields are omitted from the output, since put with null removes the key;
        // IsAttention is always written as a number. A JSONException yields an empty string.
        String jsonStr = "";
        JSONObject modelJsonObject = new JSONObject();
        try {
            modelJsonObject.put("RoomId", model.RoomId);
            modelJsonObject.put("RoomName", model.RoomName);
            modelJsonObject.put("RoomPhoto", model.RoomPhoto);
            modelJsonObject.put("RoomPhone", model.RoomPhone);
            modelJsonObject.put("RoomStreetInfo", model.RoomStreetInfo);
            modelJsonObject.put("PoliceId", model.PoliceId);
            modelJsonObject.put("PoliceName", model.PoliceName);
            modelJsonObject.put("PolicePhone", model.PolicePhone);
            modelJsonObject.put("PoliceNumber", model.PoliceNumber);
            modelJsonObject.put("PolicePhoto", model.PolicePhoto);
            modelJsonObject.put("IsAttention", model.IsAttention);
            jsonStr = modelJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * 转化为对象
     */
    public boolean ConverToObject(String strResult) {
        // Every key is required: getString and getInt throw when a key is missing or, for
        // IsAttention, not numeric, and the catch turns that into false. Fields read before the
        // failing key keep their new values, so a false result can leave this object half updated.
        boolean flag = false;
        try {
            // nextValue returns whichever JSON value comes first; if the text is an array or a
            // plain value, the cast fails and is caught like any other error.
            JSONTokener fileObject = new JSONTokener(strResult);
            JSONObject resultFile = (JSONObject) fileObject.nextValue();
            this.RoomId = resultFile.getString("RoomId");
            this.RoomName = resultFile.getString("RoomName");
            this.RoomPhoto = resultFile.getString("RoomPhoto");
            this.RoomPhone = resultFile.getString("RoomPhone");
            this.RoomStreetInfo = resultFile.getString("RoomStreetInfo");
            this.PoliceId = resultFile.getString("PoliceId");
            this.PoliceName = resultFile.getString("PoliceName");
            this.PolicePhone = resultFile.getString("PolicePhone");
            this.PoliceNumber = resultFile.getString("PoliceNumber");
            this.PolicePhoto = resultFile.getString("PolicePhoto");
            this.IsAttention = resultFile.getInt("IsAttention");
            flag = true;
        } catch (Exception e) {

        }
        return flag;

    }

}
