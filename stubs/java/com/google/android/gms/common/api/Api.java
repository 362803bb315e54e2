/*
 * Stand-in for Google Play services' Api (a sign-in service that is not part of this project):
 * names an API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
