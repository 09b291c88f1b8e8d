package meltevio;

/**
 * Wird geworfen, wenn ein Benutzer einen Eingabefehler begeht.
 */
public class UserException extends Exception {

	/**
	 * The message is in German and meant to be shown to the user.
	 */
	public UserException(String message) {
		super(message);
	}

}
