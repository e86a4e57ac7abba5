package com.lorlaro.model;

/**
 * 数据解析接口
 */
public interface IModel {

    /**
     * Turns a raw reply into a bean. Each implementation decides what null or bad input gives.
     */
    IData doParser(Object obj);
}
