/* Stand-in for openFrame's I18nService, written from the library's calls. */
package net.opentrends.openframe.services.i18n;

import java.util.Locale;

import org.springframework.context.MessageSource;

/** The messages of an application, in one locale. */
public class I18nService {

    private final MessageSource messageSource;

    private final Locale locale;

    public I18nService(MessageSource messageSource, Locale locale) {
        this.messageSource = messageSource;
        this.locale = locale;
    }

    public String getMessage(String key) {
        return messageSource.getMessage(key, null, locale);
    }
}
