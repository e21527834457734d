/*
 * Carries nothing beyond BaseParams; the constructor just forwards the TheApplication to it.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * APP封面API Params扩展类
 */
public class PageCoverParams extends BaseParams {
    public PageCoverParams(TheApplication application) {
        super(application);
    }
}
