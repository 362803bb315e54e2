/*
 * Stand-in for the Facebook SDK's HttpMethod (a sign-in service that is not part of this project).
 */
package com.facebook;

public enum HttpMethod {
    /**
     * There is no DELETE here, unlike the SDK's HttpMethod.
     */
    GET, POST
}
