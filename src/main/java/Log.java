/**
 * Class to print debug messages
 */
public final class Log {

	/**
	 * Method to print on the console
	 */
	public static void log(String msg){
                // Writes to standard output on every call, with no level filter.
                System.out.println(msg);
            }
	
}
