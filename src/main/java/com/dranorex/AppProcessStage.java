/*
 * Numbers three startup stages that TribeApplication hands to AppInitTask in order.
 */
package com.dranorex;

/**
 * 用于定义App进程生存阶段
 */
public interface AppProcessStage {
    static final int STAGE_FIRST = 1;

    static final int STAGE_SECOND = 2;

    static final int STAGE_THIRD = 3;
}
