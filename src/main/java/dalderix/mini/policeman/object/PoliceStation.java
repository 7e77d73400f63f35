/*
 * Holds a station with its name, address text and a list of rooms. It writes a station out as a
 * JSON object whose PoliceRoomList key holds one nested object per room.
 */
package dalderix.mini.policeman.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoliceStation {
    public String StationId;
    public String StationName;
    public String StationStreetInfo;
    public ArrayList<PoliceRoom> PoliceRoomList = new ArrayList<PoliceRoom>();

    public String ConvertToJson(PoliceStation model) {
        String jsonStr = "";
        JSONObject modelJsonObject = new JSONObject();
        try {
            modelJsonObject.put("StationId", model.StationId);
            modelJsonObject.put("StationName", model.StationName);
            modelJsonObject.put("StationStreetInfo", model.StationStreetInfo);
            // An empty room list still produces an empty array under PoliceRoomList, so the key is
            // never missing.
            JSONArray arrRoom = new JSONArray();
            for (int i = 0; i < PoliceRoomList.size(); i++) {
                // Each room object carries the room and officer keys of PoliceRoom but not
                // IsAttention; null strings are left out because put with null removes the key.
                JSONObject room = new JSONObject();
                room.put("RoomId", PoliceRoomList.get(i).RoomId);
                room.put("RoomName", PoliceRoomList.get(i).RoomName);
                room.put("RoomPhoto", PoliceRoomList.get(i).RoomPhoto);
                room.put("RoomPhone", PoliceRoomList.get(i).RoomPhone);
                room.put("RoomStreetInfo", PoliceRoomList.get(i).RoomStreetInfo);
                room.put("PoliceId", PoliceRoomList.get(i).PoliceId);
                room.put("PoliceName", PoliceRoomList.get(i).PoliceName);
                room.put("PolicePhone", PoliceRoomList.get(i).PolicePhone);
                room.put("PoliceNumber", PoliceRoomList.get(i).PoliceNumber);
                room.put("PolicePhoto", PoliceRoomList.get(i).PolicePhoto);
                arrRoom.put(room);
            }
            modelJsonObject.put("PoliceRoomList", arrRoom);
            jsonStr = modelJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
