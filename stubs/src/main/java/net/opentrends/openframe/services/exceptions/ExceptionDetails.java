/* Stand-in for openFrame's ExceptionDetails, written from the library's calls. */
package net.opentrends.openframe.services.exceptions;

import java.io.Serializable;
import java.util.Map;

/** What an error says: its code, the code's arguments, a message and further properties. */
public class ExceptionDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    private Object[] arguments;

    private String errorMessage;

    private Map properties;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Map getProperties() {
        return properties;
    }

    public void setProperties(Map properties) {
        this.properties = properties;
    }
}
