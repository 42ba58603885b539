/* Stand-in for openFrame's LoggingService, written from the library's calls; a real application brings openFrame. */
package net.opentrends.openframe.services.logging;

import org.apache.commons.logging.LogFactory;

/** Gives the log of a class, handing on to commons-logging. */
public class LoggingService {

    public Log getLog(Class clazz) {
        return new Log(LogFactory.getLog(clazz));
    }
}
