package com.garvotor.admin.module.seller.service;

import com.calnelor.core.common.domain.JsonResult;

/**
 * 系统 金蝶 服务层
 */
public interface IKingdeeService {
    /**
     * 获取 app_token
     */
    JsonResult getAppToken();

    /**
     * 获取 accessToken，data 为 access_token
     */
    JsonResult getAccessToken();

    /**
     * 用 app_token 获取 accessToken
     */
    JsonResult getAccessToken(String appToken);

    /**
     * 业务单反馈
     */
    JsonResult salesBillUploadResult(String content);

    /**
     * 发票回写反馈
     */
    JsonResult saveSalesInvoiceService(String content);
}
