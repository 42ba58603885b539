/*
 * Holds one constant version string and returns it through a static getter.
 */
package cat.gencat.justicia;

public class Version {
	private static final String VERSION = "1.8";
	
	/**
	 * Needs no instance and returns the same value on every call.
	 */
	public static String getVersion() {
		return VERSION;
	}

}
