/*
 * Base result holding the status code; getData and getInfo return null unless a subclass overrides
 * them.
 */
package com.tj.base.vo;

/**
 * 接口返回的公共结构，code为"0"表示成功；data和info由子类按各自类型声明
 */
public class CommonResultBody {

    private String code;

    public String getCode() {
        return code;
    }

    public Object getData() {
        return null;
    }

    public Object getInfo() {
        return null;
    }
}
