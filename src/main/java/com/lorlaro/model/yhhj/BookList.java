/*
 * Describes one book entry, used as the element type of Detail's list. Every field is a String,
 * including prices and sizes, and each has only a get and set pair. It is Serializable but
 * declares no serialVersionUID. The default id is therefore computed from the class shape, and
 * adding or removing members breaks reading previously serialized copies.
 */
package com.lorlaro.model.yhhj;

public class BookList implements java.io.Serializable {
	
	private String bookSupper;
	private String zipPath;
	private String definition;
	private String introductionzh;
	private String bookId;
	private String bookpic;
	private String bookpicBig;
	/**
	 * nowPrice and price (below) are both kept as text with no numeric check. Any price comparison
	 * or arithmetic needs parsing by the caller, for example "12.50" to 12.5.
	 */
	private String nowPrice;
	private String onlyType;
	private String namezh;
	private String nameen;
	/**
	 * fileSize and zipSize are plain text too. No unit or format is enforced, so two entries may
	 * be in different forms.
	 */
	private String fileSize;
	private String zipSize;
	private String bookLike;
	private String price;
	private String zipName;
	private String gains;
	private String language;
	private String cateId;
	private String cateName;
	public void setBookSupper(String bookSupper){
		this.bookSupper = bookSupper;
	}
	public String getBookSupper(){
		return this.bookSupper;
	}
	public void setZipPath(String zipPath){
		this.zipPath = zipPath;
	}
	public String getZipPath(){
		return this.zipPath;
	}
	public void setDefinition(String definition){
		this.definition = definition;
	}
	public String getDefinition(){
		return this.definition;
	}
	public void setIntroductionzh(String introductionzh){
		this.introductionzh = introductionzh;
	}
	public String getIntroductionzh(){
		return this.introductionzh;
	}
	public void setBookId(String bookId){
		this.bookId = bookId;
	}
	public String getBookId(){
		return this.bookId;
	}
	public void setBookpic(String bookpic){
		this.bookpic = bookpic;
	}
	public String getBookpic(){
		return this.bookpic;
	}
	public void setBookpicBig(String bookpicBig){
		this.bookpicBig = bookpicBig;
	}
	public String getBookpicBig(){
		return this.bookpicBig;
	}
	public void setNowPrice(String nowPrice){
		this.nowPrice = nowPrice;
	}
	public String getNowPrice(){
		return this.nowPrice;
	}
	public void setOnlyType(String onlyType){
		this.onlyType = onlyType;
	}
	public String getOnlyType(){
		return this.onlyType;
	}
	public void setNamezh(String namezh){
		this.namezh = namezh;
	}
	public String getNamezh(){
		return this.namezh;
	}
	public void setNameen(String nameen){
		this.nameen = nameen;
	}
	public String getNameen(){
		return this.nameen;
	}
	public void setFileSize(String fileSize){
		this.fileSize = fileSize;
	}
	public String getFileSize(){
		return this.fileSize;
	}
	public void setZipSize(String zipSize){
		this.zipSize = zipSize;
	}
	public String getZipSize(){
		return this.zipSize;
	}
	public void setBookLike(String bookLike){
		this.bookLike = bookLike;
	}
	public String getBookLike(){
		return this.bookLike;
	}
	public void setPrice(String price){
		this.price = price;
	}
	public String getPrice(){
		return this.price;
	}
	public void setZipName(String zipName){
		this.zipName = zipName;
	}
	public String getZipName(){
		return this.zipName;
	}
	public void setGains(String gains){
		this.gains = gains;
	}
	public String getGains(){
		return this.gains;
	}
	public void setLanguage(String language){
		this.language = language;
	}
	public String getLanguage(){
		return this.language;
	}
	
	/**
	 * cateId and cateName are set separately. Nothing keeps them consistent with each other.
	 */
	public void setCateId(String cateId) {
		this.cateId = cateId;
	}
	public String getCateId() {
		return cateId;
	}
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
	public String getCateName() {
		return cateName;
	}
	/**
	 * Lists all twenty fields in declaration order, null values as "null".
	 */
	@Override
	public String toString() {
		return "BookList [bookSupper=" + bookSupper + ", zipPath=" + zipPath
				+ ", definition=" + definition + ", introductionzh="
				+ introductionzh + ", bookId=" + bookId + ", bookpic="
				+ bookpic + ", bookpicBig=" + bookpicBig + ", nowPrice="
				+ nowPrice + ", onlyType=" + onlyType + ", namezh=" + namezh
				+ ", nameen=" + nameen + ", fileSize=" + fileSize
				+ ", zipSize=" + zipSize + ", bookLike=" + bookLike
				+ ", price=" + price + ", zipName=" + zipName + ", gains="
				+ gains + ", language=" + language + ", cateId=" + cateId
				+ ", cateName=" + cateName + "]";
	}

	
}
