package kd.hr.hbss.bussiness.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SafeUrlServiceHelperTest {

    /**
     * Every expected safe URL starts with this text, and `shortPath` cuts it off.
     */
    private static final String CONTEXT_PATH = "http://localhost:8080/ierp";

    @BeforeEach
    void setRequestContext() {
        // Runs before each test; the request context and the domain.contextUrl property get the
        // same path, so the prefix checks on safe URLs hold whichever one the helper reads.
        RequestContext requestContext = new RequestContext();
        requestContext.setCurrUserId(1L);
        requestContext.setClientFullContextPath(CONTEXT_PATH);
        RequestContext.set(requestContext);
        System.setProperty("domain.contextUrl", CONTEXT_PATH);
    }

    /** Saves an enabled config with a fresh number and returns that number. */
    private static String config(int duration, String unit) {
        // The unit codes checked in the expiry test are "0" minutes, "1" hours, "2" days and "3"
        // months; a random number keeps each config apart from any saved earlier.
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("hbss_safeuriconfig");
        config.set("number", UUID.randomUUID().toString());
        config.set("expiryduration", duration);
        config.set("expiryunit", unit);
        config.set("enable", "1");
        config.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{config});
        return config.getString("number");
    }

    private static String longUrl(String query) {
        // The UUID in the path makes each long URL new, so its first conversion always creates a
        // fresh record.
        return "https://example.com/ierp/" + UUID.randomUUID() + "/mobile.html" + query;
    }

    private static String shortPath(SafeUrlDTO dto) {
        // Gives the path that `convertShortToLong` takes, such as "/hr/<token>.do?a=" for a link
        // made from a URL without accountId.
        return dto.getSafeUrl().substring(CONTEXT_PATH.length());
    }

    @Test
    void convertLongToShortByConfigMakesALink() {
        String url = longUrl("?formId=a");
        SafeUrlDTO dto = SafeUrlServiceHelper.convertLongToShort(url, config(7, "2"), "B1");
        // The whole link must be the context path, "/hr/", a token of lowercase letters and
        // digits, and ".do?a=" with nothing after it, since "?formId=a" carries no accountId.
        assertTrue(dto.getSafeUrl().matches("http://localhost:8080/ierp/hr/[0-9a-z]+\\.do\\?a="), dto.getSafeUrl());
        assertEquals(url, dto.getOriginUrl());
        assertEquals("B1", dto.getBusinessId());
    }

    @Test
    void everyExpiryUnitAddsItsDurationAndOthersGiveTheMomentOfTheCall() {
        // "9" is no known unit, so its expiry must equal the moment of the call.
        Map<String, UnaryOperator<Date>> plusTwo = new LinkedHashMap<>();
        plusTwo.put("0", date -> DateUtils.addMinutes(date, 2));
        plusTwo.put("1", date -> DateUtils.addHours(date, 2));
        plusTwo.put("2", date -> DateUtils.addDays(date, 2));
        plusTwo.put("3", date -> DateUtils.addMonths(date, 2));
        plusTwo.put("9", date -> date);
        plusTwo.forEach((unit, plus) -> {
            Date before = new Date();
            Date expiry = SafeUrlServiceHelper.convertLongToShort(longUrl(""), config(2, unit), "B").getExpiryTime();
            // Expiry must lie between the duration added to the time before the call and to the
            // time after it; for unit "1", a call starting at 10:00:00 must give 12:00:00 or a
            // little later.
            assertFalse(expiry.before(plus.apply(before)) || expiry.after(plus.apply(new Date())), "unit " + unit);
        });
    }

    @Test
    void sameLongUrlKeepsItsShortPathAndMovesItsExpiry() {
        String url = longUrl("?formId=a");
        Date yesterday = DateUtils.addDays(new Date(), -1);
        // Made first with a date already past, then again through a one-day config.
        SafeUrlDTO first = SafeUrlServiceHelper.convertLongToShort(url, yesterday, "B1");
        SafeUrlDTO again = SafeUrlServiceHelper.convertLongToShort(url, config(1, "2"), "B2");
        // The short link stays the same and the stored expiry moves to the new future one, yet the
        // business id stays "B1": a repeat call does not write "B2".
        assertEquals(first.getSafeUrl(), again.getSafeUrl());
        Date stored = SafeUrlServiceHelper.getLongUrlDetail(url).getExpiryTime();
        assertEquals(again.getExpiryTime(), stored);
        assertTrue(stored.after(new Date()));
        assertEquals("B1", SafeUrlServiceHelper.getLongUrlDetail(url).getBusinessId());
    }

    @Test
    void convertLongToShortByDateStoresTheCallersDate() {
        String url = longUrl("");
        Date expiry = DateUtils.addDays(new Date(), 3);
        SafeUrlDTO first = SafeUrlServiceHelper.convertLongToShort(url, expiry, "B1");
        assertEquals(expiry, first.getExpiryTime());
        assertEquals("B1", first.getBusinessId());
        Date earlier = DateUtils.addDays(new Date(), 1);
        // A second date earlier than the first still replaces the stored expiry; no later date is
        // kept.
        SafeUrlDTO again = SafeUrlServiceHelper.convertLongToShort(url, earlier, "B1");
        assertEquals(first.getSafeUrl(), again.getSafeUrl());
        assertEquals(earlier, again.getExpiryTime());
        assertEquals(earlier, SafeUrlServiceHelper.getLongUrlDetail(url).getExpiryTime());
    }

    @Test
    void batchMixesNewExistingAndInvalidUrls() {
        String number = config(1, "1");
        String existing = longUrl("");
        String fresh = longUrl("?accountId=5");
        SafeUrlDTO before = SafeUrlServiceHelper.convertLongToShort(existing, number, "B1");
        // One URL already converted, one new and one invalid; the result is keyed by each input
        // string.
        Map<String, SafeUrlDTO> result = SafeUrlServiceHelper.batchConvertLongToShort(
                new HashSet<>(Arrays.asList(existing, fresh, "not-a-url")), number, "B2");
        assertEquals(3, result.size());
        assertEquals(before.getSafeUrl(), result.get(existing).getSafeUrl());
        assertEquals("longUrl is invalid", result.get("not-a-url").getErrorMsg());
        assertEquals("B2", result.get(fresh).getBusinessId());
        // The fresh URL has accountId=5, and digit 5 becomes the letter f.
        assertTrue(result.get(fresh).getSafeUrl().endsWith("?a=f"));
        SafeUrlDTO back = SafeUrlServiceHelper.convertShortToLong(shortPath(result.get(fresh)));
        assertEquals(fresh, back.getOriginUrl());
        // The batch's expiry for the existing URL equals the stored one, so the batch updated that
        // record as well.
        assertEquals(result.get(existing).getExpiryTime(), SafeUrlServiceHelper.getLongUrlDetail(existing).getExpiryTime());
    }

    @Test
    void accountIdDigitsBecomeLettersAndNoQueryGivesAnEmptyA() {
        String number = config(1, "0");
        // accountId=203 gives "cad": each digit maps to a letter, 0 to a, 2 to c, 3 to d, and
        // other parameters such as x=1 are ignored.
        assertTrue(SafeUrlServiceHelper.convertLongToShort(longUrl("?x=1&accountId=203"), number, "B")
                .getSafeUrl().endsWith(".do?a=cad"));
        assertTrue(SafeUrlServiceHelper.convertLongToShort(longUrl(""), number, "B").getSafeUrl().endsWith(".do?a="));
    }

    @Test
    void invalidUrlAndMissingConfigGiveErrors() {
        String missing = UUID.randomUUID().toString();
        assertEquals("longUrl is invalid", SafeUrlServiceHelper.convertLongToShort("not-a-url", config(1, "0"), "B").getErrorMsg());
        // An unknown config number gives "<number> not found", both alone and per URL in a batch.
        assertEquals(missing + " not found", SafeUrlServiceHelper.convertLongToShort(longUrl(""), missing, "B").getErrorMsg());
        String url = longUrl("");
        assertEquals(missing + " not found",
                SafeUrlServiceHelper.batchConvertLongToShort(Collections.singleton(url), missing, "B").get(url).getErrorMsg());
        // The failed batch stored nothing for this URL, so the lookup finds no safe URL.
        assertNull(SafeUrlServiceHelper.getLongUrlDetail(url).getSafeUrl());
    }

    @Test
    void emptyInputGivesABlankDTO() {
        for (SafeUrlDTO dto : new SafeUrlDTO[]{
                SafeUrlServiceHelper.convertLongToShort("", config(1, "0"), "B"),
                SafeUrlServiceHelper.convertLongToShort(longUrl(""), (Date) null, "B"),
                SafeUrlServiceHelper.convertShortToLong(""),
                SafeUrlServiceHelper.convertShortToLong("/hr/unknown.do?a="),
                SafeUrlServiceHelper.getLongUrlDetail(longUrl(""))}) {
            assertNull(dto.getSafeUrl());
            assertNull(dto.getErrorMsg());
        }
        // An empty set gives an empty map, whatever the config number.
        assertTrue(SafeUrlServiceHelper.batchConvertLongToShort(Collections.emptySet(), "x", "B").isEmpty());
    }

    @Test
    void argsAreStoredAsJsonAndReplacedByTheNextCall() {
        String url = longUrl("");
        Map<String, Object> arg = new HashMap<>();
        arg.put("k", 1);
        SafeUrlDTO first = SafeUrlServiceHelper.convertLongToShortByArg(url, config(1, "2"), "B1", arg);
        // Args are stored as their JSON text.
        assertEquals("{\"k\":1}", SafeUrlServiceHelper.getLongUrlDetail(url).getParams());
        Date expiry = DateUtils.addDays(new Date(), 2);
        SafeUrlDTO again = SafeUrlServiceHelper.convertLongToShortByArg(url, expiry, "B1", Collections.singletonMap("j", "x"));
        assertEquals(first.getSafeUrl(), again.getSafeUrl());
        assertEquals(expiry, again.getExpiryTime());
        SafeUrlDTO detail = SafeUrlServiceHelper.getLongUrlDetail(url);
        // The second call's map replaces the first one rather than merging with it, so only "j"
        // remains.
        assertEquals("{\"j\":\"x\"}", detail.getParams());
        // The detail rebuilds the full link as the context path plus the short path.
        assertEquals(CONTEXT_PATH + shortPath(first), detail.getSafeUrl());
        assertEquals("B1", detail.getBusinessId());
    }

    @Test
    void convertShortToLongFindsTheLongUrl() {
        // With accountId=12 the short path ends in "?a=bc", and looking it up must return the
        // exact long URL with its expiry and business id.
        String url = longUrl("?accountId=12");
        SafeUrlDTO made = SafeUrlServiceHelper.convertLongToShort(url, config(1, "2"), "B1");
        SafeUrlDTO back = SafeUrlServiceHelper.convertShortToLong(shortPath(made));
        assertEquals(url, back.getOriginUrl());
        assertEquals(made.getSafeUrl(), back.getSafeUrl());
        assertEquals(made.getExpiryTime(), back.getExpiryTime());
        assertEquals("B1", back.getBusinessId());
    }

    @Test
    void splitTrimsAndKeepsTheFirstValue() {
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "2");
        expected.put("c", "");
        // Pairs split on "&" and key from value on "=", with spaces trimmed; the repeated "a"
        // keeps its first value "1", and "c" without "=" maps to an empty string.
        assertEquals(expected, SafeUrlServiceHelper.split("&", "=", " a = 1 &b=2&a=3&c"));
    }
}
