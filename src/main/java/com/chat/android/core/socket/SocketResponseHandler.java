/*
 * Base class for socket event handlers: handleJSONObjectResponse writes a debug log line, then
 * passes the event name and JSON object to the subclass's execute.
 */
package com.chat.android.core.socket;

import android.content.Context;

import com.chat.android.app.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocketResponseHandler {
  private  Context context;

    public SocketResponseHandler(Context context) {

        this.context=context;
    }


    public void handleJSONObjectResponse(String eventName, JSONObject responseJSONObject) throws Exception {
        MyLog.d("app controller 7", "");

        // executing the user defined handler
       execute(eventName, responseJSONObject);
    }


    /**
     * A JSONException thrown here propagates out of handleJSONObjectResponse.
     */
    public abstract void execute(String eventName, JSONObject responseJSONObject)
            throws JSONException;

}
