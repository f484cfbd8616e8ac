package tig;

/**
 * A checked exception that carries only a message; no cause is passed on.
 */
public class TigException extends Exception {

	/** Constructor.
	*/
	public TigException(String msg) {
		super(msg);
	}
} //end of class
