package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.client.result.BaseResult;

/**
 * 查询结果的监听，在执行查询的各个阶层得到回调
 */
public interface QueryListener {
    /**
     * 查询开始
     */
    void onQueryStart();

    /**
     * 查询解析异常
     */
    void onQueryError(String error);

    /**
     * 查询取消
     */
    void onQueryCanceled();

    /**
     * 查询结束，返回结果
     * 结果对象类是 BaseResult
     */
    void onQueryEnd(BaseResult result);
}
