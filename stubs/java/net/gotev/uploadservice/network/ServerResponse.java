// Stand-in for Upload Service (v4)'s ServerResponse: the HTTP status code and body of the upload's answer.
package net.gotev.uploadservice.network;

public class ServerResponse {
    private final int code;
    private final String bodyString;

    public ServerResponse(int code, String bodyString) {
        this.code = code;
        this.bodyString = bodyString;
    }

    public int getCode() {
        return code;
    }

    public String getBodyString() {
        return bodyString;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 400;
    }
}
