/*
 * Serializes with one shared ObjectMapper, and failures become IllegalArgumentException.
 */
package com.calnelor.apollo.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 外部工具库 JacksonUtil 的替身（stand-in）：只含本项目调用的方法，交给 Jackson 的 ObjectMapper
 */
public class JacksonUtil {
    private static final JacksonUtil INSTANCE = new JacksonUtil();
    private final ObjectMapper mapper = new ObjectMapper();

    public static JacksonUtil getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
