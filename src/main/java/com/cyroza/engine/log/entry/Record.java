package com.cyroza.engine.log.entry;

/**
 *
 * 基础日志记录接口（适用于所有类型的核心日志）
 */
public interface Record
{
    /**
     * 序列化日志信息
     *
     * @return 日志记录内容
     */
    String serialize();
}
