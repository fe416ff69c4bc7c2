/*
 * Exposes one compiler ErrorMessage as its text, line number and offset, all unpacked from the
 * message's fields.
 */
package sun.tools.javac;

import sun.tools.java.Constants;

public class IncrementalError implements Constants {
    ErrorMessage msg;

        

    IncrementalError(ErrorMessage msg) {
        this.msg = msg;
    }

    /**
     * Return the error message associated with this Error;
     */
    public String getMessage() {
        return msg.message;
    }
        
    public int getLineNumber() {
        return msg.where >>> 18;
    }
        
    public int getOffset() {
        return  (msg.where & 0x3ffff);
    }


}
