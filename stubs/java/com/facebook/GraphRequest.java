// Stand-in for the Facebook SDK's GraphRequest: a "me" request is answered here, without network, with
// the local account of the current access token: the requested fields it has (id, name, first_name,
// last_name, and email when the login asked for it), delivered on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response.getJSONObject(), response));
        }
    }

    private GraphResponse execute() {
        if (accessToken == null) return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        String fields = parameters.getString("fields", "id,name");
        JSONObject json = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id": json.put("id", accessToken.getUserId()); break;
                    case "name": json.put("name", "Local User"); break;
                    case "first_name": json.put("first_name", "Local"); break;
                    case "last_name": json.put("last_name", "User"); break;
                    case "email":
                        if (accessToken.getPermissions().contains("email")) json.put("email", "local.user@example.invalid");
                        break;
                    default: // not known for the local account: left out, as the Graph API leaves out fields it has no value for
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
        return new GraphResponse(json, null);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
