// Stand-in for the Facebook SDK 3.x class of this name, for running the game's code without it.
package com.facebook;

/**
 * The SDK's CREATED_TOKEN_LOADED state is missing here.
 */
public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED,
}
