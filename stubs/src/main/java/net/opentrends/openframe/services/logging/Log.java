/* Stand-in for openFrame's Log, written from the library's calls. */
package net.opentrends.openframe.services.logging;

/** A log that hands on to a commons-logging log. */
public class Log {

    private final org.apache.commons.logging.Log log;

    public Log(org.apache.commons.logging.Log log) {
        this.log = log;
    }

    public void debug(Object message) {
        log.debug(message);
    }

    public void info(Object message) {
        log.info(message);
    }

    public void warn(Object message) {
        log.warn(message);
    }

    public void error(Object message) {
        log.error(message);
    }

    public boolean isWarnEnabled() {
        return log.isWarnEnabled();
    }

    public boolean isErrorEnabled() {
        return log.isErrorEnabled();
    }
}
