package com.lorlaro.model;

/**
 * 服务端返回数据的标记接口。Every bean parsed from a reply implements it.
 */
public interface IData {
}
