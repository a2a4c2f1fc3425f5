/*
 * Holds a log text and its severity, filling "${...}" placeholders in the text from an array of
 * values when one is given. Severity stays -1 when the constructor takes none.
 */
package de.renrifen.yax.log;

/**
 * Class Message.
 *
 */
public class Message {
    
    

    private String message = null;
    private String[] variables = null;
    private int severity = -1;
    
    
    /**
     * Constructor Message.
     *
     */
    public Message (String message) {
        super();
        this.message = message;
    }
    
    
    /**
     * Constructor Message.
     *
     */
    public Message (String message, int severity) {
        super();
        this.message = message;
        this.severity = severity;
    }
    
    
    /**
     * Constructor Message.
     *
     */
    public Message (String message, String[] variables) {
        init(message, variables);
    }
    
    
    /**
     * Constructor Message.
     *
     */
    public Message (String message, String[] variables, int severity) {
        init(message, variables);
        this.severity = severity;
    }

    
    
    private void init (String message, String[] variables) {
        this.message = message;
        this.variables = variables;
        if (this.variables == null || this.variables.length <= 0) {
            return;
        }
        // Each pass replaces the first placeholder still in the text with the next value, so "copy
        // ${src} to ${dst}" with {"a","b"} becomes "copy a to b". The loop stops once no "${" or
        // closing brace remains, leaving extra values out. Each search restarts at the start of
        // the text, so a value that itself contains "${" is matched by the next pass.
        for (int i = 0; i < this.variables.length; i++) {
            int begin = this.message.indexOf("${");
            if (begin < 0) {
                return;
            }
            // The brace is searched from the placeholder start, so for "${src}" this gives 5, and
            // the increment makes it 6 so the cut includes "}".
            int length = this.message.substring(begin).indexOf("}");
            if (length < 0) {
                return;
            } else {
                length++;
            }
            // the first part to append
            String s = this.message.substring(0, begin) + variables[i];
            // the last part to append
            if (this.message.length()-(begin+length) > 0) {
                s += this.message.substring(begin+length);
            }
            this.message = s;
        }
    }


    /**
     * Returns the message.
     * @return String
     */
    public String getMessage() {
        return message;
    }


    public int getSeverity() {
        return severity;
    }

}
