/*
 * Calls a Kingdee HTTP API through a fixed token chain: the configured user settings are posted as
 * JSON to get an app token, that app token is posted with the same settings to get an access
 * token, and the access token is then added as a query parameter to each business request. Every
 * URL is the configured website joined with a path from the config's urls section. No token is
 * cached, so each business upload first repeats both token requests. Results are wrapped in
 * JsonResult, with the raw response text carried as data.
 */
package com.garvotor.admin.module.seller.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garvotor.admin.domain.KingdeeConfig;
import com.garvotor.admin.module.seller.service.IKingdeeService;
import com.calnelor.apollo.utils.HttpUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.core.common.domain.JsonResult;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统 金蝶 服务层实现
 */
@Service
public class KingdeeServiceImpl implements IKingdeeService {
    private static final Logger log = LoggerFactory.getLogger(KingdeeServiceImpl.class);
    
    /**
     * Injected configuration holding the base website, the per-endpoint paths and the user
     * settings that form the token request bodies; the token methods return a parameter error when
     * it, its user settings or the website are missing.
     */
    @Autowired
    private KingdeeConfig kingdeeConfig;
    
    /**
     * 获取 app_token
     *
     * @return 接口返回结果，成功时 data 为原始响应
     */
    @Override
    public JsonResult getAppToken() {
        // Returned when configuration is incomplete; only the user settings and the website are
        // checked here.
        JsonResult jsonResult = JsonResult.error("参数错误，请稍后重试！");
        if(kingdeeConfig == null || kingdeeConfig.getConfig() == null || StringUtils.isBlank(kingdeeConfig.getWebSite())) {
            return jsonResult;
        }
        KingdeeConfig.KingdeeUserConfig kingdeeUserConfig = kingdeeConfig.getConfig();
        KingdeeConfig.KingdeeUrlsConfig kingdeeConfigUrls = kingdeeConfig.getUrls();
        String url = kingdeeConfig.getWebSite() + kingdeeConfigUrls.getAppToken();
        // The whole user settings object is serialized as the request body.
        String content = JacksonUtil.getInstance().toJson(kingdeeUserConfig);
        log.info("获取appToken,url={}", url);
        String result = HttpUtil.doPostJson(url, content);
        log.info("获取appToken,result={}", result);
        if(StringUtils.isBlank(result)) {
            return JsonResult.error("获取appToken失败，请稍后重试！");
        }
        // A non-blank response is parsed as a JSON object, and only its top-level state field
        // decides success; the raw text is kept as data in both outcomes so callers can parse it
        // again.
        JSONObject jsonObject = JSONObject.parseObject(result);
        String state = jsonObject.getString("state");
        if(!"success".equals(state)) {
            return JsonResult.error("获取appToken失败，请稍后重试！", result);
        }
        return JsonResult.ok("获取appToken成功!", result);
    }
    
    /**
     * 获取accessToken
     *
     * @return 接口返回结果，成功时 data 为 access_token
     */
    @Override
    public JsonResult getAccessToken() {
        // A step counts as successful when its JsonResult code is "0"; its data is the raw
        // response text, so it is re-parsed here and app_token is read from the nested data
        // object.
        JsonResult jsonResult = getAppToken();
        if(jsonResult == null || !"0".equals(jsonResult.getCode())) {
            return JsonResult.error("获取appToken失败，请稍后重试！");
        }
        String data = jsonResult.getData() + "";
        if(StringUtils.isBlank(data)) {
            return JsonResult.error("获取appToken失败，请稍后重试！");
        }
        JSONObject jsonObject = JSONObject.parseObject(data);
        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
        if(dataJsonObject == null || StringUtils.isBlank(dataJsonObject.getString("app_token"))) {
            return JsonResult.error("获取appToken失败，请稍后重试！");
        }
        String appToken = dataJsonObject.getString("app_token");
        // Calls the one-argument overload with the extracted app token; the same parse steps then
        // pull access_token, and only that token string is returned as data, unlike the raw
        // responses the two request methods return.
        jsonResult = getAccessToken(appToken);
        if(jsonResult == null || !"0".equals(jsonResult.getCode())) {
            return JsonResult.error("获取AccessToken失败，请稍后重试！");
        }
        data = jsonResult.getData() + "";
        if(StringUtils.isBlank(data)) {
            return JsonResult.error("获取AccessToken失败，请稍后重试！");
        }
        jsonObject = JSONObject.parseObject(data);
        dataJsonObject = jsonObject.getJSONObject("data");
        if(dataJsonObject == null || StringUtils.isBlank(dataJsonObject.getString("access_token"))) {
            return JsonResult.error("获取AccessToken失败，请稍后重试！");
        }
        String accessToken = dataJsonObject.getString("access_token");
        return JsonResult.ok("获取AccessToken成功!", accessToken);
    }
    
    /**
     * 获取 accessToken
     *
     * @param appToken app_token
     * @return 接口返回结果，成功时 data 为原始响应
     */
    @Override
    public JsonResult getAccessToken(String appToken) {
        JsonResult jsonResult = JsonResult.error("参数错误，请稍后重试！");
        if(kingdeeConfig == null || kingdeeConfig.getConfig() == null || StringUtils.isBlank(kingdeeConfig.getWebSite())) {
            return jsonResult;
        }
        // A blank token is rejected before any request, so no access-token call goes out with an
        // empty apptoken.
        if(StringUtils.isBlank(appToken)) {
            return JsonResult.error("appToken参数错误，请稍后重试！");
        }
        KingdeeConfig.KingdeeUserConfig kingdeeUserConfig = kingdeeConfig.getConfig();
        KingdeeConfig.KingdeeUrlsConfig kingdeeConfigUrls = kingdeeConfig.getUrls();
        String url = kingdeeConfig.getWebSite() + kingdeeConfigUrls.getAccessToken();
        // The app token goes into a copy of the user config, so the shared config object and later
        // app-token request bodies never carry it.
        KingdeeConfig.KingdeeUserConfig body = new KingdeeConfig.KingdeeUserConfig();
        BeanUtils.copyProperties(kingdeeUserConfig, body);
        body.setApptoken(appToken);
        String content = JacksonUtil.getInstance().toJson(body);
        log.info("获取AccessToken,url={}", url);
        String result = HttpUtil.doPostJson(url, content);
        log.info("获取AccessToken,result={}", result);
        if(StringUtils.isBlank(result)) {
            return JsonResult.error("获取AccessToken失败，请稍后重试！");
        }
        JSONObject jsonObject = JSONObject.parseObject(result);
        String state = jsonObject.getString("state");
        // As with the app-token call, only a state equal to success counts, and the full response
        // is passed back in both outcomes.
        if(!"success".equals(state)) {
            return JsonResult.error("获取AccessToken失败，请稍后重试！", result);
        }
        return JsonResult.ok("获取AccessToken成功!", result);
    }
    
    /**
     * 业务单反馈
     *
     * @param content 请求内容
     * @return 接口返回结果，成功时 data 为原始响应
     */
    @Override
    public JsonResult salesBillUploadResult(String content) {
        // The URL is the website joined with the upload-result path; the content string is sent as
        // given, without being parsed or checked.
        KingdeeConfig.KingdeeUrlsConfig kingdeeConfigUrls = kingdeeConfig.getUrls();
        String url = kingdeeConfig.getWebSite() + kingdeeConfigUrls.getSalesBillUploadResult();
        log.info("业务单反馈,url={},content={}", url, content);
        // This goes through the token-carrying doPostJson below; a blank result is a failure.
        String result = doPostJson(url, content);
        log.info("业务单反馈,result={}", result);
        if(StringUtils.isBlank(result)) {
            return JsonResult.error("业务单反馈失败，请稍后重试！");
        }
        // Any non-blank response counts as success here; its state field is not inspected.
        return JsonResult.ok("业务单反馈成功!", result);
    }
    
    /**
     * 发票回写反馈
     *
     * @param content 请求内容
     * @return 接口返回结果，成功时 data 为原始响应
     */
    @Override
    public JsonResult saveSalesInvoiceService(String content) {
        KingdeeConfig.KingdeeUrlsConfig kingdeeConfigUrls = kingdeeConfig.getUrls();
        String url = kingdeeConfig.getWebSite() + kingdeeConfigUrls.getSaveSalesInvoiceService();
        log.info("发票回写反馈,url={},content={}", url, content);
        // Follows the same flow as the upload feedback: three requests in all, two for tokens and
        // then this one.
        String result = doPostJson(url, content);
        log.info("发票回写反馈,result={}", result);
        if(StringUtils.isBlank(result)) {
            return JsonResult.error("发票回写反馈失败，请稍后重试！");
        }
        return JsonResult.ok("发票回写反馈成功!", result);
    }
    
    /**
     * 携带 access_token 发送JSON请求
     *
     * @param url url
     * @param content 请求内容
     * @return 结果，获取 access_token 失败时为 null
     */
    public String doPostJson(String url, String content) {
        // A new access token is fetched on every call, costing one app-token request and one
        // access-token request before the business post.
        JsonResult tokenResult = getAccessToken();
        if(tokenResult != null && "0".equals(tokenResult.getCode())) {
            String accessToken = tokenResult.getData() + "";
            // The token is appended with a fixed ?access_token= suffix, so url must not already
            // carry a query string.
            return HttpUtil.doPostJson(url + "?access_token=" + accessToken, content);
        }

        log.info("获取AccessToken失败，请稍后重试！");
        // Null signals a token failure, and callers treat it the same as a blank response.
        return null;
    }
}
