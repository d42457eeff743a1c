/*
 * HttpClient passes the constant's name, here POST, as the request method.
 */
package com.pelrovan.com.pelrovan.gen;

public enum HttpMethod {
    POST
}
