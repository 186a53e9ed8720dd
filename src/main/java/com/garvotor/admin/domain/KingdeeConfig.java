/*
 * Holds the settings under the kingdee prefix, bound by Spring Boot so that kingdee.web-site fills
 * webSite and the nested prefixes fill config and urls. It is a single Spring bean, so values
 * changed through its setters at runtime are seen by every class that injects it.
 */
package com.garvotor.admin.domain;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 金蝶 配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "kingdee")
public class KingdeeConfig {
    /** 金蝶 站点地址 */
    private String webSite;
    /** 用户配置，整体作为获取 token 的请求体 */
    private KingdeeUserConfig config;
    /** 接口路径 */
    private KingdeeUrlsConfig urls;

    @Data
    public static class KingdeeUserConfig {
        private String appId;
        private String appSecuret;
        private String tenantid;
        private String accountId;
        private String user;
        private String usertype;
        private String apptoken;
    }

    @Data
    public static class KingdeeUrlsConfig {
        private String appToken;
        private String accessToken;
        private String salesBillUploadResult;
        private String saveSalesInvoiceService;
    }
}
