// Stand-in for the Facebook SDK 3.x class of this name, for running the game's code without it.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
