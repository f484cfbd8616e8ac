package tig;

/**
 * Constants shared by the tig classes that implement this interface.
 */
public interface GeneralConstants {
	/** File separator of the running system. */
	String FS = System.getProperty("file.separator");
	/** Line separator of the running system. */
	String LS = System.getProperty("line.separator");
}
