/*
 * Mutable holder for one request's HTTP status and optional JSON body; the status is -1 until set,
 * and both setters return this so calls can chain, as completeLogin does with setJson.
 */
package net.dalnovan.ims.client.common.httpclient;

import org.json.JSONObject;

public class HttpResponse {
    private int mResponseCode = -1;
    private JSONObject mJson;

    public HttpResponse setResponseCode(int responseCode){
        mResponseCode = responseCode;
        return this;
    }

    public int getResponseCode(){
        return mResponseCode;
    }

    public HttpResponse setJson(JSONObject json){
        mJson = json;
        return this;
    }

    public JSONObject getJson(){
        return mJson;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "mResponseCode=" + mResponseCode +
                ", mJson=" + mJson +
                '}';
    }
}
