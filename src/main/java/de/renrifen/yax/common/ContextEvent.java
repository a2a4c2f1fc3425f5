/*
 * Event whose source is a Token. Constructors forward the token, message, exception class and
 * cause to YaxEvent, where isContextEvent matches only a source of exact class TokenImpl.
 */
package de.renrifen.yax.common;

import de.renrifen.yax.Token;
import de.renrifen.yax.log.Message;

public class ContextEvent extends YaxEvent {
    public ContextEvent(Token token) {
        super(token);
    }

    public ContextEvent(Token token, Message message) {
        super(token, message);
    }

    public ContextEvent(Token token, Message message, Class exceptionClass) {
        super(token, message, exceptionClass);
    }

    public ContextEvent(Token token, Message message, Class exceptionClass, Exception exceptionCause) {
        super(token, message, exceptionClass, exceptionCause);
    }

}
