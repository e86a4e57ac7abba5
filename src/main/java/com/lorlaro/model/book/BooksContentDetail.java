package com.lorlaro.model.book;

import java.util.ArrayList;

import com.lorlaro.model.yhhj.BookList;

/**
 * One book, as listed by bookList, indexList, bookRanking and mineList, and the Detail of
 * bookDetail: a BookList (Serializable, so it can travel in an Intent or a Bundle) with the
 * issue types that only bookDetail sends and the devices bound to the book.
 */
public class BooksContentDetail extends BookList {

    /**
     * Changing this makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null except in bookDetail replies.
     */
    private String[] issuedTypeArray;
    /**
     * ArrayList keeps the field's declared type Serializable; BookUserDeviceDetail must be
     * Serializable too.
     */
    private ArrayList<BookUserDeviceDetail> userDeviceList;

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
