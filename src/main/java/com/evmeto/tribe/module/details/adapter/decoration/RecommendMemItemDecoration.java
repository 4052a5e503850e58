package com.evmeto.tribe.module.details.adapter.decoration;

/**
 * Spacing around each avatar of the detail recommender row: the same fixed offsets as
 * {@link DetailItemDecoration}.
 */
public class RecommendMemItemDecoration extends DetailItemDecoration {

    public RecommendMemItemDecoration(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }
}
