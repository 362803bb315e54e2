/*
 * Stand-in for the Facebook SDK's FacebookException (a sign-in service that is not part of this
 * project). The stand-in's login never fails with one.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
