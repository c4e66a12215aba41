/*
 * Checked exception that getWindow throws; every constructor only forwards the message, if any, to
 * Exception.
 */
package netscape.javascript;

public class JSException extends Exception {

    public JSException() {
        super();
    }
    
    public JSException(String  msg){
    	super(msg);
    }

    public JSException(String message, String filename, int lineno, String source, int tokenIndex) {
        super(message);
    }
	
    public static int tally = 0;
}
