package com.norroro.iadsdk.network.http;

/**
 * Result of one HttpRequest. responseCode stays 0 when a GET threw, or a POST threw before a code
 * could be read; exception holds the cause.
 */
public class HttpResponse {
    public int responseCode;
    public byte[] resultBytes;
    public byte[] errorBytes;
    public Exception exception;
}
