package com.lorlaro.model.book;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One book, as listed by bookList, indexList, bookRanking and mineList, and the Detail of
 * bookDetail. Serializable so it can travel in an Intent or a Bundle. onlyType and zipSize
 * are numeric Strings; issuedTypeArray and bookLike are only sent by bookDetail.
 */
public class BooksContentDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    private String cateId;
    private String cateName;
    private String namezh;
    private String introductionzh;
    private String bookpic;
    private String bookpicBig;
    private String price;
    private String nowPrice;
    private String onlyType;
    private String zipPath;
    private String zipName;
    private String zipSize;
    private String gains;
    private String language;
    private String bookSupper;
    private String bookLike;
    private String[] issuedTypeArray;
    private ArrayList<BookUserDeviceDetail> userDeviceList;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getNamezh() {
        return namezh;
    }

    public void setNamezh(String namezh) {
        this.namezh = namezh;
    }

    public String getIntroductionzh() {
        return introductionzh;
    }

    public void setIntroductionzh(String introductionzh) {
        this.introductionzh = introductionzh;
    }

    public String getBookpic() {
        return bookpic;
    }

    public void setBookpic(String bookpic) {
        this.bookpic = bookpic;
    }

    public String getBookpicBig() {
        return bookpicBig;
    }

    public void setBookpicBig(String bookpicBig) {
        this.bookpicBig = bookpicBig;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(String nowPrice) {
        this.nowPrice = nowPrice;
    }

    public String getOnlyType() {
        return onlyType;
    }

    public void setOnlyType(String onlyType) {
        this.onlyType = onlyType;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public String getZipSize() {
        return zipSize;
    }

    public void setZipSize(String zipSize) {
        this.zipSize = zipSize;
    }

    public String getGains() {
        return gains;
    }

    public void setGains(String gains) {
        this.gains = gains;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBookSupper() {
        return bookSupper;
    }

    public void setBookSupper(String bookSupper) {
        this.bookSupper = bookSupper;
    }

    public String getBookLike() {
        return bookLike;
    }

    public void setBookLike(String bookLike) {
        this.bookLike = bookLike;
    }

    public String[] getIssuedTypeArray() {
        return issuedTypeArray;
    }

    public void setIssuedTypeArray(String[] issuedTypeArray) {
        this.issuedTypeArray = issuedTypeArray;
    }

    public ArrayList<BookUserDeviceDetail> getUserDeviceList() {
        return userDeviceList;
    }

    public void setUserDeviceList(ArrayList<BookUserDeviceDetail> userDeviceList) {
        this.userDeviceList = userDeviceList;
    }
}
