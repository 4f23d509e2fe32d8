/*
 * Callbacks for a JSONArray response, one with a code and id, or a message.
 */
package dialogs.tools;

import org.json.JSONArray;

 public interface ResponseListener {
    void onResponse(JSONArray response);
    void onResponseWithCode(JSONArray response, String resultCode, int id);
    void onMessage(String message);
}
