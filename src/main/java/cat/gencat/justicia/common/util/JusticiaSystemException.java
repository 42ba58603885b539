package cat.gencat.justicia.common.util;

import net.opentrends.openframe.services.exceptions.ExceptionDetails;

/**
 * Unchecked error of the library: an error code, a type ("1", "3"...), a message and a cause, and
 * the ExceptionDetails set on it.
 */
public class JusticiaSystemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    private final String type;

    private ExceptionDetails exceptionDetails;

    public JusticiaSystemException(String errorCode, String type, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.type = type;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getType() {
        return type;
    }

    public ExceptionDetails getExceptionDetails() {
        return exceptionDetails;
    }

    public void setExceptionDetails(ExceptionDetails exceptionDetails) {
        this.exceptionDetails = exceptionDetails;
    }
}
