package com.dalroro.tribe.ipc.json;

/**
 * json序列化, 和反序列化.
 * 如果项目使用的json序列化框架和默认实现不一致, 需要自定义实现者类并进行配置.
 *
 */
public interface JsonConverter {
    /**
     * 对象序列化为json.
     *
     * @param jSource 支持序列化的引用数据
     * @return json数据
     */
    String toJson(Object jSource);

    /**
     * 反序列化json.
     *
     * @param jsonString 反序列化的数据
     * @param clazz 反序列化对象类型.
     * @param <T> 反序列化的类型.
     * @return 对象需要类型.
     */
    <T> T fromJson(String jsonString, Class<T> clazz);
}
