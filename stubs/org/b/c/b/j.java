package org.b.c.b;

/** Stand-in for the KGS client library's login results. */
public enum j {
	LOGIN_SUCCESS,
	LOGIN_FAILED_BAD_PASSWORD,
	LOGIN_FAILED_NO_SUCH_USER,
	LOGIN_FAILED_USER_ALREADY_EXISTS
}
