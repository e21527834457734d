/*
 * Extends BaseParams with five request values: the gongLuoId, commentId, huifuId and content
 * strings plus the int gongLuoType. The constructor only forwards the TheApplication to
 * BaseParams, and every field is a plain property with no checks.
 */
package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 攻略回复API Params扩展类
 */
public class GongLuoHuiFuParams extends BaseParams {
    private String gongLuoId;
    /**
     * Defaults to 0 when never set, while the string fields default to null.
     */
    private int gongLuoType;
    private String commentId;
    private String huifuId;
    private String content;

    public GongLuoHuiFuParams(TheApplication application) {
        super(application);
    }

    public String getGongLuoId() {
        return gongLuoId;
    }

    public void setGongLuoId(String gongLuoId) {
        this.gongLuoId = gongLuoId;
    }

    public int getGongLuoType() {
        return gongLuoType;
    }

    public void setGongLuoType(int gongLuoType) {
        this.gongLuoType = gongLuoType;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getHuifuId() {
        return huifuId;
    }

    public void setHuifuId(String huifuId) {
        this.huifuId = huifuId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
