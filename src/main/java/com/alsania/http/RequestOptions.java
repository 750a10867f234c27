/*
 * Carries the method choice for HttpRequest. The field is package-private, so only the http
 * package reads it.
 */
package com.alsania.http;

/**
 * How an HttpRequest is sent. Requests without options, or with a method other than GET, are
 * POSTed as a form; GET sends the parameters in the query string instead.
 */
public class RequestOptions {
    public static final int GET = 1;

    final int method;

    public RequestOptions(int method) {
        this.method = method;
    }
}
