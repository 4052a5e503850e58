package com.evmeto.module.rn.common;

/**
 * What hosts a page: a React root view, or a native screen.
 */
public enum DYRnViewType {
    REACT_ROOT(1), NATIVE(0);

    private final int type;

    DYRnViewType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
