package de.renrifen.yax;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A string that may hold variables of the form ${name}.
 */
public class ElString {

    /** A variable. */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    /** The string. */
    private String string = null;

    public ElString(String string) {
        this.string = string;
    }

    /**
     * Returns the string with each variable replaced by its property; an unknown variable stays
     * as it is.
     *
     * @param properties the values of the variables
     * @return the replaced string
     */
    public String getReplaced(Properties properties) {
        Matcher matcher = VARIABLE.matcher(string);
        StringBuffer replaced = new StringBuffer();
        while (matcher.find()) {
            String value = properties.getProperty(matcher.group(1), matcher.group());
            matcher.appendReplacement(replaced, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(replaced).toString();
    }
}
