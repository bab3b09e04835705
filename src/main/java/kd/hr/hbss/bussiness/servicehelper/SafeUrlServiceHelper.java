/*
 * Maps long URLs to short links stored as hbss_safeuri records, and maps them back. Each
 * conversion parses the long URL and works out an expiry, either from an enabled
 * hbss_safeuriconfig record or from a date the caller gives. It then looks up an enabled record
 * with the same originuri. If one exists, it moves that record's expiry and modifier fields
 * forward and keeps its stored short path; otherwise getSafeUri builds a new path, genSafeUriDyo
 * builds the record and it is saved. getSafeUrl then puts a host and context path in front of the
 * short path to form the returned link, while the reverse lookups only read records.
 */
package kd.hr.hbss.bussiness.servicehelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.ext.hr.web.util.SafeUriUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class SafeUrlServiceHelper {

    /**
     * Holds one row per long URL with its short path, expiry, business id and enable flag; every
     * query here filters on enable = "1".
     */
    private static final String ENTITY_HBSS_SAFEURI = "hbss_safeuri";
    /**
     * A record of this entity, chosen by number, supplies the expiry duration and unit used by the
     * config-based converters.
     */
    private static final String ENTITY_HBSS_SAFEURICONFIG = "hbss_safeuriconfig";

    /**
     * 获取短链
     *
     * @param longUrlSet         长链
     * @param safeUriConfigNumber 短链配置编码（用来控制短链有效期）
     * @param businessId         业务id
     * @return {@link Map<String, SafeUrlDTO>}
     */
    public static Map<String, SafeUrlDTO> batchConvertLongToShort(Set<String> longUrlSet, String safeUriConfigNumber, String businessId) {
        // A null or empty set, or a missing config number, returns an empty map rather than an
        // error entry for each URL.
        if (CollectionUtils.isEmpty(longUrlSet) || HRStringUtils.isEmpty(safeUriConfigNumber)) {
            return Collections.emptyMap();
        }
        Map<String, SafeUrlDTO> safeUrlDTOMap = new HashMap<>(longUrlSet.size());
        Map<String, URL> longURLMap = new HashMap<>(longUrlSet.size());
        // A URL that cannot be parsed gets an error DTO at once and is kept out of longURLMap, so
        // it is never queried or saved; the result is still keyed by the caller's original string.
        for (String longUrl : longUrlSet){
            try {
                longURLMap.put(longUrl,new URL(longUrl));
            } catch (MalformedURLException e) {
                SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
                safeUrlDTO.setErrorMsg("longUrl is invalid");
                safeUrlDTOMap.put(longUrl,safeUrlDTO);
            }
        }
        // 加载配置信息
        DynamicObject[] configDynamicObjects = loadSafeUriConfDyos(safeUriConfigNumber);
        // Without a config, no record is read or written: every parsable URL gets the same "not
        // found" error, and the invalid-URL entries added earlier stay in the map.
        if (configDynamicObjects == null || configDynamicObjects.length == 0) {
            // 配置找不到不继续处理
            longURLMap.forEach((key,value)->{
                SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
                safeUrlDTO.setErrorMsg(safeUriConfigNumber + " not found");
                safeUrlDTOMap.put(key,safeUrlDTO);
            });
            return safeUrlDTOMap;
        }
        // 当前时间
        Date currentDate = new Date();
        // 计算失效时间
        DynamicObject configDynamicObject = configDynamicObjects[0];
        // One expiry time and one current date are computed once and shared by every URL in the
        // batch.
        Date expiryTime = calExpiryTime(currentDate, configDynamicObject.getInt("expiryduration"), configDynamicObject.getString("expiryunit"));
        // 查询是否存在
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI, "number,originuri,safeuri,expirytime,modifier,modifytime",
                new QFilter[]{new QFilter("originuri", "in", longURLMap.keySet()), new QFilter("enable", "=", "1")}, "createtime");

        // Existing records for all parsable URLs are matched by a single "in" query, ordered by
        // createtime.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            List<DynamicObject> updateDyoList = new ArrayList<>(10);
            // 存在则更新有效期
            Map<String, DynamicObject> dyoMap = Arrays.stream(dynamicObjects)
                    .collect(Collectors.toMap(dyo -> dyo.getString("originuri"), Function.identity(),(oa,ob)->oa));
            // When several records share an originuri, toMap keeps the first one (oa), which is
            // the earliest by createtime. Removing the key from longURLMap leaves only URLs with
            // no record for the creation loop below. The stored short path is reused, and the DTO
            // on this path carries no businessId.
            dyoMap.forEach((longUri, dyo) -> {
                URL url = longURLMap.remove(longUri);
                SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
                safeUrlDTO.setOriginUrl(dyo.getString("originuri"));
                safeUrlDTO.setSafeUrl(getSafeUrl(url, dyo.getString("safeuri")));
                safeUrlDTO.setExpiryTime(expiryTime);
                // 重置失效期限
                dyo.set("expirytime", expiryTime);
                // The modifier and modify time are set from the current request context, so this
                // path needs one.
                dyo.set("modifier", RequestContext.get().getCurrUserId());
                dyo.set("modifytime", currentDate);
                updateDyoList.add(dyo);
                safeUrlDTOMap.put(longUri,safeUrlDTO);
            });
            // All updated records are saved in one call before any new record is built.
            SaveServiceHelper.save(updateDyoList.toArray(new DynamicObject[0]));
        }
        List<DynamicObject> newDyoList = new ArrayList<>(10);
        // Every entry still left in longURLMap had no enabled record, so each one gets a newly
        // generated short path and a new record.
        longURLMap.forEach((longUri, url) -> {
            String safeUri = getSafeUri(url);
            // 创建
            DynamicObject dynamicObject = genSafeUriDyo(businessId, currentDate, expiryTime, longUri, safeUri);
            newDyoList.add(dynamicObject);
            SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
            safeUrlDTO.setOriginUrl(longUri);
            safeUrlDTO.setSafeUrl(getSafeUrl(url, safeUri));
            safeUrlDTO.setExpiryTime(expiryTime);
            safeUrlDTO.setBusinessId(businessId);
            safeUrlDTOMap.put(longUri,safeUrlDTO);
        });
        // New records are saved together; the returned map mixes error, updated and created
        // entries, all keyed by the caller's strings.
        SaveServiceHelper.save(newDyoList.toArray(new DynamicObject[0]));
        return safeUrlDTOMap;
    }

    /**
     * Reads only the first enabled config with this number in createtime order, and only its
     * expiryduration and expiryunit fields.
     */
    private static DynamicObject[] loadSafeUriConfDyos(String safeUriConfigNumber) {
        return BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURICONFIG, "expiryduration,expiryunit",
                new QFilter[]{new QFilter("number", "=", safeUriConfigNumber), new QFilter("enable", "=", "1")}, "createtime", 1);
    }

    /**
     * Builds an enabled hbss_safeuri record that is not yet saved, so callers must save it
     * themselves. The creator and modifier are both the current user, and both timestamps equal
     * currentDate.
     */
    private static DynamicObject genSafeUriDyo(String businessId, Date currentDate, Date expiryTime, String longUri, String safeUri) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_HBSS_SAFEURI);
        dynamicObject.set("originuri", longUri);
        dynamicObject.set("safeuri", safeUri);
        dynamicObject.set("businessid", businessId);
        dynamicObject.set("expirytime", expiryTime);
        dynamicObject.set("enable", "1");
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("createtime", currentDate);
        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
        dynamicObject.set("modifytime", currentDate);
        return dynamicObject;
    }

    /**
     * 获取短链
     *
     * @param longUrl            长链
     * @param safeUriConfigNumber 短链配置编码（用来控制短链有效期）
     * @param businessId         业务id
     * @return {@link SafeUrlDTO}
     */
    public static SafeUrlDTO convertLongToShort(String longUrl, String safeUriConfigNumber, String businessId) {
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        // Empty input returns a DTO with neither a link nor an error message, whereas a bad URL or
        // a missing config sets errorMsg.
        if (HRStringUtils.isEmpty(longUrl) || HRStringUtils.isEmpty(safeUriConfigNumber)) {
            return safeUrlDTO;
        }
        URL longURL;
        try {
            longURL = new URL(longUrl);
        } catch (MalformedURLException e) {
            safeUrlDTO.setErrorMsg("longUrl is invalid");
            return safeUrlDTO;
        }
        // 加载配置信息
        DynamicObject[] configDynamicObjects = loadSafeUriConfDyos(safeUriConfigNumber);
        if (configDynamicObjects == null || configDynamicObjects.length == 0) {
            // 配置找不到不继续处理
            safeUrlDTO.setErrorMsg(safeUriConfigNumber + " not found");
            return safeUrlDTO;
        }
        // 当前时间
        Date currentDate = new Date();
        // 计算失效时间
        DynamicObject configDynamicObject = configDynamicObjects[0];
        // Expiry is counted from now, so asking again for an existing link extends it. With
        // duration 7 and unit "2", the new expiry is seven days after this call, whatever the
        // record held before.
        Date expiryTime = calExpiryTime(currentDate, configDynamicObject.getInt("expiryduration"), configDynamicObject.getString("expiryunit"));
        // 查询是否存在
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI, "number,originuri,safeuri,expirytime,modifier,modifytime",
                new QFilter[]{new QFilter("originuri", "=", longUrl), new QFilter("enable", "=", "1")}, "createtime", 1);

        // Only the earliest enabled record for this exact originuri is used, and its stored short
        // path is reused, so the short link stays the same across calls.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            // 存在则更新有效期
            DynamicObject dynamicObject = dynamicObjects[0];
            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL,dynamicObject.getString("safeuri")));
            // The DTO gets the newly computed expiry rather than a value read back from the
            // record, and businessId is not set on this path.
            safeUrlDTO.setExpiryTime(expiryTime);

            // 重置失效期限
            dynamicObject.set("expirytime", expiryTime);
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", currentDate);
            SaveServiceHelper.save(dynamicObjects);
        } else {
            // 不存在则新建
            String safeUri = getSafeUri(longURL);
            // 创建
            DynamicObject dynamicObject = genSafeUriDyo(businessId, currentDate, expiryTime, longUrl, safeUri);
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

            safeUrlDTO.setOriginUrl(longUrl);
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL,safeUri));
            safeUrlDTO.setExpiryTime(expiryTime);
            safeUrlDTO.setBusinessId(businessId);
        }
        return safeUrlDTO;
    }

    /**
     * 根据失效时长和失效时间单位计算失效时间
     *
     * @param date           时间
     * @param expiryDuration 失效时长
     * @param expiryUnit     失效时间单位
     * @return Date
     */
    private static Date calExpiryTime(Date date, int expiryDuration, String expiryUnit) {
        // Per the case comments, "0" means minutes, "1" hours, "2" days and "3" months; for
        // example, duration 30 with unit "0" gives now plus 30 minutes. Any other code returns the
        // start date unchanged, so the expiry equals the moment of the call.
        switch (expiryUnit) {
            case "0":
                // 分钟
                return HRDateTimeUtils.addMinute(date, expiryDuration);
            case "1":
                // 小时
                return HRDateTimeUtils.addHour(date, expiryDuration);
            case "2":
                // 天
                return HRDateTimeUtils.addDay(date, expiryDuration);
            case "3":
                // 月
                return HRDateTimeUtils.addMonth(date, expiryDuration);
            default:
                return date;
        }
    }

    /**
     * 获取短链
     *
     * @param longUrl    长链
     * @param expiryTime 失效时间
     * @param businessId 业务id
     * @return {@link SafeUrlDTO}
     */
    public static SafeUrlDTO convertLongToShort(String longUrl, Date expiryTime, String businessId) {
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        // The caller fixes the expiry here and no config is read; a null date or an empty URL
        // returns a blank DTO.
        if (HRStringUtils.isEmpty(longUrl) || expiryTime == null) {
            return safeUrlDTO;
        }
        URL longURL;
        try {
            longURL = new URL(longUrl);
        } catch (MalformedURLException e) {
            safeUrlDTO.setErrorMsg("longUrl is invalid");
            return safeUrlDTO;
        }
        // 当前时间
        Date currentDate = new Date();
        // 查询是否存在
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI, "number,originuri,safeuri,expirytime,modifier,modifytime",
                new QFilter[]{new QFilter("originuri", "=", longUrl), new QFilter("enable", "=", "1")}, "createtime", 1);
        // An existing record's expiry is overwritten with the given date even when that date is
        // earlier than the stored one.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            // 存在则更新有效期
            DynamicObject dynamicObject = dynamicObjects[0];
            // 重置失效期限
            dynamicObject.set("expirytime", expiryTime);
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", currentDate);
            SaveServiceHelper.save(dynamicObjects);

            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL,dynamicObject.getString("safeuri")));
            // Expiry is read back from the record after saving, unlike the config-based overload,
            // and it now holds the caller's date.
            safeUrlDTO.setExpiryTime(dynamicObject.getDate("expirytime"));
        } else {
            // 不存在则新建
            String safeUri = getSafeUri(longURL);
            // 创建
            DynamicObject dynamicObject = genSafeUriDyo(businessId, currentDate, expiryTime, longUrl, safeUri);
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

            safeUrlDTO.setOriginUrl(longUrl);
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL,safeUri));
            safeUrlDTO.setExpiryTime(expiryTime);
            safeUrlDTO.setBusinessId(businessId);
        }
        return safeUrlDTO;
    }

    /**
     * 短链转长链
     *
     * @param shortUri 短链
     * @return {@link SafeUrlDTO}
     */
    public static SafeUrlDTO convertShortToLong(String shortUri) {
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        if (HRStringUtils.isEmpty(shortUri)) {
            return safeUrlDTO;
        }
        // 判断数据是否存在
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI, "number,originuri,safeuri,businessid,expirytime",
                new QFilter[]{new QFilter("safeuri", "=", shortUri), new QFilter("enable", "=", "1")}, "createtime", 1);
        // Matching is on the stored short path, which getSafeUri builds as "/hr/…do?a=…", so
        // shortUri must equal that path and query exactly. The link gets only the
        // UrlService.getDomainContextUrl() prefix, without getSafeUrl's fallbacks or slash
        // trimming. Expiry is returned but not compared with the current time.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            // 存在
            DynamicObject dynamicObject = dynamicObjects[0];
            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            safeUrlDTO.setSafeUrl(UrlService.getDomainContextUrl() + dynamicObject.getString("safeuri"));
            safeUrlDTO.setExpiryTime(dynamicObject.getDate("expirytime"));
            safeUrlDTO.setBusinessId(dynamicObject.getString("businessid"));
        }
        return safeUrlDTO;
    }

    /**
     * 生成短链
     *
     * @param longURL URL
     * @return {@link String}
     */
    private static String getSafeUri(URL longURL) {
        // Adds ".do" to the value from SafeUriUtil.getSafeUri(), then appends the long URL's
        // accountId in letter form. For example, the query "accountId=12&x=1" splits to accountId
        // "12", which transferNumberToAlphabetic turns into "bc", giving "/hr/" + generated part +
        // ".do?a=bc". Without a query or an accountId the path ends in "?a=".
        String safeUri = SafeUriUtil.getSafeUri() + ".do";
        //拼accountId参数
        String query = longURL.getQuery();
        Map<String, String> queryMap = split("&", "=", query == null ? "" : query);
        String accountId = transferNumberToAlphabetic(queryMap.get("accountId"));
        // 转换后的accountId作为参数a拼接在安全uri后
        safeUri = "/hr/" + safeUri + "?a=" + accountId;
        return safeUri;

    }

    /**
     * Each character is parsed as one digit d and replaced by the char whose code is 97 + d, so
     * "203" becomes "cad". Null or empty input gives "", and the input must be all digits for
     * Integer.parseInt to succeed.
     */
    private static String transferNumberToAlphabetic(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = (char) (97 + Integer.parseInt(String.valueOf(str.charAt(i))));
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Both separators are regular expressions passed to String.split, and keys and values are
     * trimmed. A piece with no separator maps to "", and "x=1=2" keeps only "1". Because of
     * putIfAbsent, the first value of a repeated key wins, so "a=1&a=2" gives a=1.
     */
    public static Map<String, String> split(String separatorPattern, String separator, String sequence) {
        Map<String, String> map = new HashMap<>();
        for(String item : sequence.split(separatorPattern)){
            String[] pair = item.split(separator);
            map.putIfAbsent(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
        }
        return map;
    }

    /**
     * 获取短链
     *
     * @param longURL  长URL
     * @param safeUri  安全uri
     * @return {@link String}
     */
    private static String getSafeUrl(URL longURL, String safeUri) {
        // The prefix is chosen in this order: the request's client full context path, then
        // UrlService.getDomainContextUrl(), then a prefix rebuilt from the long URL itself.
        String domainContextUrl = "";
        RequestContext requestContext = RequestContext.get();
        if (null != requestContext) {
            domainContextUrl = requestContext.getClientFullContextPath();
        }
        if (HRStringUtils.isEmpty(domainContextUrl)) {
            domainContextUrl = UrlService.getDomainContextUrl();
        }
        if (HRStringUtils.isEmpty(domainContextUrl)) {
            String protocol = longURL.getProtocol();
            String host = longURL.getHost();
            int port = longURL.getPort();
            String path = longURL.getPath();
            path = path.replace("/mobile.html", "");
            domainContextUrl = protocol + "://" + host + (port == -1 ? "" : ":" + port) + path;
        }
        // A trailing slash is dropped because stored short paths begin with "/", so joining them
        // would otherwise produce a double slash.
        if (HRStringUtils.isNotEmpty(domainContextUrl) && domainContextUrl.endsWith("/")) {
            domainContextUrl = domainContextUrl.substring(0, domainContextUrl.length() - 1);
        }
        return domainContextUrl + safeUri;
    }

    /**
     * 根据长URL获取长URL的详情，包括短链
     *
     * @param longUrl
     * @return {@link SafeUrlDTO}
     */
    public static SafeUrlDTO getLongUrlDetail(String longUrl){
        // Read-only lookup by exact long URL that creates nothing and refreshes no expiry, but
        // also returns the stored args JSON. A URL with no match gives an empty DTO.
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI, "number,originuri,safeuri,businessid,expirytime,args",
                new QFilter[]{new QFilter("originuri", "=", longUrl), new QFilter("enable", "=", "1")}, "createtime", 1);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            DynamicObject dynamicObject = dynamicObjects[0];
            safeUrlDTO.setSafeUrl(UrlService.getDomainContextUrl() + dynamicObject.getString("safeuri"));
            safeUrlDTO.setExpiryTime(dynamicObject.getDate("expirytime"));
            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            safeUrlDTO.setBusinessId(dynamicObject.getString("businessid"));
            safeUrlDTO.setParams(dynamicObject.getString("args"));
        }
        return safeUrlDTO;
    }

    /**
     * 获取短链，并保存附加参数
     *
     * @param longUrl            长链
     * @param safeUriConfigNumber 短链配置编码（用来控制短链有效期）
     * @param businessId         业务id
     * @param arg         参数信息
     * @return {@link SafeUrlDTO}
     */
    public static SafeUrlDTO convertLongToShortByArg(String longUrl, String safeUriConfigNumber, String businessId, Map<String, Object> arg) {
        // Same flow as the config-based convertLongToShort, except that arg is serialized to JSON
        // and stored in the record's args field on both the update and the create path.
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        if (HRStringUtils.isEmpty(longUrl) || HRStringUtils.isEmpty(safeUriConfigNumber)) {
            return safeUrlDTO;
        }
        URL longURL;
        try {
            longURL = new URL(longUrl);
        } catch (MalformedURLException e) {
            safeUrlDTO.setErrorMsg("longUrl is invalid");
            return safeUrlDTO;
        }
        // 加载配置信息
        DynamicObject[] configDynamicObjects = loadSafeUriConfDyos(safeUriConfigNumber);
        if (configDynamicObjects == null || configDynamicObjects.length == 0) {
            // 配置找不到不继续处理
            safeUrlDTO.setErrorMsg(safeUriConfigNumber + " not found");
            return safeUrlDTO;
        }
        // 当前时间
        Date currentDate = new Date();
        // 计算失效时间
        DynamicObject configDynamicObject = configDynamicObjects[0];
        Date expiryTime = calExpiryTime(currentDate, configDynamicObject.getInt("expiryduration"), configDynamicObject.getString("expiryunit"));
        // 查询是否存在
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI, "number,originuri,safeuri,expirytime,modifier,modifytime,args",
                new QFilter[]{new QFilter("originuri", "=", longUrl), new QFilter("enable", "=", "1")}, "createtime", 1);

        if (dynamicObjects != null && dynamicObjects.length > 0) {
            // 存在则更新有效期
            DynamicObject dynamicObject = dynamicObjects[0];
            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL,dynamicObject.getString("safeuri")));
            safeUrlDTO.setExpiryTime(expiryTime);

            // 重置失效期限
            dynamicObject.set("expirytime", expiryTime);
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", currentDate);
            // The args field is replaced by the new map's JSON, so args stored by an earlier call
            // are lost rather than merged.
            dynamicObject.set("args", SerializationUtils.toJsonString(arg));
            SaveServiceHelper.save(dynamicObjects);
        } else {
            // 不存在则新建
            String safeUri = getSafeUri(longURL);
            // 创建
            DynamicObject dynamicObject = genSafeUriDyo(businessId, currentDate, expiryTime, longUrl, safeUri);
            dynamicObject.set("args", SerializationUtils.toJsonString(arg));
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

            safeUrlDTO.setOriginUrl(longUrl);
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL,safeUri));
            safeUrlDTO.setExpiryTime(expiryTime);
            safeUrlDTO.setBusinessId(businessId);
        }
        return safeUrlDTO;
    }

    /**
     * 获取短链，并设置失效时间
     *
     * @param longUrl    长链
     * @param expiryTime 失效时间
     * @param businessId         业务id
     * @param arg         参数信息
     * @return {@link SafeUrlDTO}
     */
    public static SafeUrlDTO convertLongToShortByArg(String longUrl, Date expiryTime, String businessId, Map<String, Object> arg) {
        // Same flow as the date-based convertLongToShort plus storing arg as JSON in args; no
        // config is read, and an existing record's args are replaced.
        SafeUrlDTO safeUrlDTO = new SafeUrlDTO();
        if (HRStringUtils.isEmpty(longUrl) || expiryTime == null) {
            return safeUrlDTO;
        }
        URL longURL;
        try {
            longURL = new URL(longUrl);
        } catch (MalformedURLException e) {
            safeUrlDTO.setErrorMsg("longUrl is invalid");
            return safeUrlDTO;
        }
        // 当前时间
        Date currentDate = new Date();
        // 查询是否存在
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_HBSS_SAFEURI, "number,originuri,safeuri,expirytime,modifier,modifytime,args",
                new QFilter[]{new QFilter("originuri", "=", longUrl), new QFilter("enable", "=", "1")}, "createtime", 1);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            // 存在则更新有效期
            DynamicObject dynamicObject = dynamicObjects[0];
            // 重置失效期限
            dynamicObject.set("expirytime", expiryTime);
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", currentDate);
            dynamicObject.set("args", SerializationUtils.toJsonString(arg));
            SaveServiceHelper.save(dynamicObjects);

            safeUrlDTO.setOriginUrl(dynamicObject.getString("originuri"));
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL,dynamicObject.getString("safeuri")));
            // Expiry is read back from the saved record, which now holds the caller's expiryTime,
            // and businessId is not set on this path.
            safeUrlDTO.setExpiryTime(dynamicObject.getDate("expirytime"));
        } else {
            // 不存在则新建
            String safeUri = getSafeUri(longURL);
            // 创建
            DynamicObject dynamicObject = genSafeUriDyo(businessId, currentDate, expiryTime, longUrl, safeUri);
            dynamicObject.set("args", SerializationUtils.toJsonString(arg));
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

            safeUrlDTO.setOriginUrl(longUrl);
            safeUrlDTO.setSafeUrl(getSafeUrl(longURL,safeUri));
            safeUrlDTO.setExpiryTime(expiryTime);
            safeUrlDTO.setBusinessId(businessId);
        }
        return safeUrlDTO;
    }

}
