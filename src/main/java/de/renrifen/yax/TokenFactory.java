package de.renrifen.yax;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that makes and keeps the tokens of a run.
 */
public class TokenFactory {

    /** The singleton. */
    private static TokenFactory tokenFactory = null;

    /** The tokens made, and their count. */
    private List<Token> tokens = new ArrayList<Token>();
    private int counter = 0;

    private TokenFactory() {
    }

    public static TokenFactory getInstance() {
        if (tokenFactory == null) {
            tokenFactory = new TokenFactory();
        }
        return tokenFactory;
    }

    /**
     * Makes a new, empty token.
     *
     * @return the token
     */
    public Token getNewTokenInstance() {
        Token token = new TokenImpl("context" + ++counter);
        tokens.add(token);
        return token;
    }

    /**
     * Forgets all tokens.
     */
    public void clear() {
        tokens.clear();
    }
}
