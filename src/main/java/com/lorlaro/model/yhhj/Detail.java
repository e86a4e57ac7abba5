/*
 * Groups one PackageList header with a list of BookList entries. Both stay null until set.
 */
package com.lorlaro.model.yhhj;

import java.util.ArrayList;

public class Detail {
	private PackageList packageList;
	private ArrayList<BookList> book_list;

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * object.
	 */
	public ArrayList<BookList> getBook_list() {
		return book_list;
	}

	public void setBook_list(ArrayList<BookList> book_list) {
		this.book_list = book_list;
	}

	public void setPackageList(PackageList packageList) {
		this.packageList = packageList;

	}

	public PackageList getPackageList() {
		return packageList;
	}

}
