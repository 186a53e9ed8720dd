/*
 * Starts a local KingdeeServer on a free port, points kingdee.web-site at it, and then drives
 * KingdeeServiceImpl through the token flow, both business posts and the refusal paths. The server
 * wraps each accepted kapi body as {"status":true,"data":body}, which is why ECHO is the expected
 * reply. The refusals test edits the shared KingdeeConfig bean and restores it in finally blocks
 * so that other tests still see working values.
 */
package com.garvotor.admin;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONPath;
import com.calnelor.apollo.utils.HttpUtil;
import com.calnelor.core.common.domain.JsonResult;
import com.garvotor.admin.domain.KingdeeConfig;
import com.garvotor.admin.module.seller.service.impl.KingdeeServiceImpl;
import java.io.IOException;
import kingdee.KingdeeServer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest
class KingdeeServiceImplTest {
    static final String CONTENT = "{\"billno\":\"XS001\"}", ECHO = "{\"status\":true,\"data\":" + CONTENT + "}";

    @Autowired
    KingdeeServiceImpl service;
    @Autowired
    KingdeeConfig config;

    @DynamicPropertySource
    static void kingdee(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the OS choose a free port, and these credentials must match the configured
        // ones or no app token is issued.
        KingdeeServer server = new KingdeeServer(0, "garvotorAdmin", "garvotorSecret");
        // This is registered before the context starts, so the bean binds this URL, and the
        // supplier reads the port actually chosen.
        registry.add("kingdee.web-site", () -> "http://localhost:" + server.port());
    }

    /**
     * Any path under /ierp/kapi/ reaches the server's echo handler, so the last segment is
     * arbitrary.
     */
    String kapi() {
        return config.getWebSite() + "/ierp/kapi/v2/any";
    }

    @Test
    void tokens() {
        // getAppToken returns the raw server JSON as data, and the app_token read from it is then
        // exchanged for an access token.
        String appToken = (String) JSONPath.read((String) service.getAppToken().getData(), "$.data.app_token");
        assertEquals("success", JSONPath.read((String) service.getAccessToken(appToken).getData(), "$.state"));
        JsonResult access = service.getAccessToken();
        assertEquals("0", access.getCode());
        // apptoken stays null even though the server logs in only with app tokens it has issued,
        // so getAccessToken() fetches one itself.
        assertNull(config.getConfig().getApptoken());
        // The data is the bare token string, because the server accepts it as the access_token
        // query value.
        assertEquals(ECHO, HttpUtil.doPostJson(kapi() + "?access_token=" + access.getData(), CONTENT));
    }

    @Test
    void businessPosts() {
        // The URL has no access_token, yet the echo comes back, so doPostJson attaches a token
        // itself.
        assertEquals(ECHO, service.doPostJson(kapi(), CONTENT));
        JsonResult bill = service.salesBillUploadResult(CONTENT), invoice = service.saveSalesInvoiceService(CONTENT);
        assertEquals("业务单反馈成功! " + ECHO, bill.getMsg() + " " + bill.getData());
        assertEquals("发票回写反馈成功! " + ECHO, invoice.getMsg() + " " + invoice.getData());
    }

    @Test
    void refusals() {
        // A blank token is refused with the service's own message.
        assertEquals("appToken参数错误，请稍后重试！", service.getAccessToken(" ").getMsg());
        // An unknown token reaches the server, which answers with state error.
        assertEquals("error", JSONPath.read((String) service.getAccessToken("unknown").getData(), "$.state"));
        // With a wrong secret no app token can be issued, so every call below fails.
        config.getConfig().setAppSecuret("wrong");
        try {
            assertEquals("error", JSONPath.read((String) service.getAppToken().getData(), "$.state"));
            assertNull(service.doPostJson(kapi(), CONTENT));
            assertEquals("业务单反馈失败，请稍后重试！", service.salesBillUploadResult(CONTENT).getMsg());
            assertEquals("发票回写反馈失败，请稍后重试！", service.saveSalesInvoiceService(CONTENT).getMsg());
        } finally {
            config.getConfig().setAppSecuret("garvotorSecret");
        }
        String site = config.getWebSite();
        // Nothing is expected to listen on port 1, so the request itself fails.
        config.setWebSite("http://localhost:1");
        try {
            assertEquals("获取appToken失败，请稍后重试！", service.getAppToken().getMsg());
        } finally {
            config.setWebSite(site);
        }
    }
}
