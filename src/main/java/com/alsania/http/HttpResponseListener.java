/*
 * Callback with one method that HttpRequest calls when its work ends, passing itself so one
 * listener can tell several requests apart.
 */
package com.alsania.http;

/**
 * Receives the outcome of one HttpRequest on the main thread: the raw JSONObject when the request
 * has no parser, else what the parser made of it (null or an error map when the request failed).
 */
public interface HttpResponseListener {
    void onRequestFinish(HttpRequest request, Object response);
}
