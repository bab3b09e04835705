/*
 * Plays the hosting platform's part: sets a request context and a seven-day hbss_safeuriconfig
 * record, then turns each long URL given on the command line into a short link and back.
 */
package kd.hr.hbss.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbss.bussiness.servicehelper.SafeUrlServiceHelper;

/**
 * Runs on the command line: `args` holds the long URLs to shorten, and with no arguments only the
 * config record is saved.
 */
public class SafeUrlExample {

    /**
     * Set as the request context's client path, and also cut off the front of each safe URL below
     * to leave the short path that `convertShortToLong` takes.
     */
    private static final String CONTEXT_PATH = "http://localhost:8080/ierp";

    public static void main(String[] args) {
        // Bound to the current thread before any conversion, so every call in the loop runs as
        // user 1 with this client path.
        RequestContext requestContext = new RequestContext();
        requestContext.setCurrUserId(1L);
        requestContext.setClientFullContextPath(CONTEXT_PATH);
        RequestContext.set(requestContext);

        // Saved under the number "example", which each conversion below names; unit "2" with
        // duration 7 gives links that expire seven days after they are made.
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("hbss_safeuriconfig");
        config.set("number", "example");
        config.set("expiryduration", 7);
        config.set("expiryunit", "2");
        config.set("enable", "1");
        SaveServiceHelper.save(new DynamicObject[]{config});

        for (String longUrl : args) {
            SafeUrlDTO shortDTO = SafeUrlServiceHelper.convertLongToShort(longUrl, "example", "example");
            // A long URL that cannot be converted, such as "not-a-url" ("longUrl is invalid"),
            // gets only its message and no trip back.
            if (shortDTO.getErrorMsg() != null) {
                System.out.println(longUrl + " -> " + shortDTO.getErrorMsg());
                continue;
            }
            System.out.println(longUrl + " -> " + shortDTO.getSafeUrl() + " (expires " + shortDTO.getExpiryTime() + ")");
            // Strips the context path so that only the part such as "/hr/<token>.do?a=" is looked
            // up again.
            SafeUrlDTO longDTO = SafeUrlServiceHelper.convertShortToLong(shortDTO.getSafeUrl().substring(CONTEXT_PATH.length()));
            System.out.println("  back: " + longDTO.getOriginUrl() + " (business id " + longDTO.getBusinessId() + ")");
        }
    }
}
