/*
 * Immutable; it is built only via ok or error, and error(msg) leaves data null.
 */
package com.calnelor.core.common.domain;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 外部工具库 JsonResult 的替身（stand-in）：code 为 "0" 表示成功，"1" 表示失败
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class JsonResult {
    private final String code;
    private final String msg;
    private final Object data;

    public static JsonResult ok(String msg, Object data) {
        return new JsonResult("0", msg, data);
    }

    public static JsonResult error(String msg) {
        return error(msg, null);
    }

    public static JsonResult error(String msg, Object data) {
        return new JsonResult("1", msg, data);
    }
}
