/*
 * Stand-in for the hosting platform's UrlService: the platform's public address with its context
 * path, read from the system property domain.contextUrl (null when unset).
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl");
    }
}
