package com.evmeto.lib.hawkeye.business;

import java.io.Serializable;

/**
 * Base of the business measurements (page and bundle timings) that the APM probes report.
 */
public class BusinessBean implements Serializable {
}
