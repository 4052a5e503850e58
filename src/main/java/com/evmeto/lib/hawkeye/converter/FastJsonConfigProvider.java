package com.evmeto.lib.hawkeye.converter;

import com.alibaba.fastjson.parser.ParserConfig;

/**
 * The fastjson parser settings of the APM converters.
 */
public class FastJsonConfigProvider {
    public static ParserConfig getParseConfig() {
        return ParserConfig.getGlobalInstance();
    }
}
