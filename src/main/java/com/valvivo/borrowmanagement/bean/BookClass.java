/*
 * Book record for book collection. inputBooks serialises a list of these to JSON, and the xUtils
 * annotations map it to a BookClass table whose primary key is id. Every property except id is a
 * String, including price, bookcount and dotime, so no number parsing happens here.
 */
package com.valvivo.borrowmanagement.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "BookClass")
public class BookClass implements Serializable {

    /**
     * Primary key of the local table. As an int it is 0 until set, and Gson always writes it into
     * JSON because a primitive is never null.
     */
    @Id
    private int id;
    @Column(column = "bookcount")
    private String bookcount;
    @Column(column = "title")
    private String title;
    @Column(column = "cover")
    private String cover;
    @Column(column = "author")
    private String author;
    @Column(column = "elected_reason")
    private String elected_reason;
    @Column(column = "price")
    private String price;
    @Column(column = "tip")
    private String tip;
    @Column(column = "store")
    private String store;
    @Column(column = "ISBN")
    private String ISBN;
    @Column(column = "dotime")
    private String dotime;
    @Column(column = "publisher")
    private String publisher;
    @Column(column = "summary")
    private String summary;
    /**
     * Field names keep their capital letter, and Gson uses them as JSON keys, so Theme and Remarks
     * appear capitalised in the book list sent by inputBooks.
     */
    @Column(column = "Theme")
    private String Theme;
    @Column(column = "age")
    private String age;
    @Column(column = "keyword")
    private String keyword;
    @Column(column = "Remarks")
    private String Remarks;

    public BookClass(){}
    /**
     * Sets eleven properties. id stays 0, and cover, elected_reason, store, keyword and Remarks
     * stay null until their setters run, so Gson leaves those null ones out of the JSON.
     */
    public BookClass(String title, String author,
                     String publisher, String ISBN,
                     String summary, String age,
                     String price, String theme,
                     String bookcount, String dotime, String tip) {
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.ISBN = ISBN;
        this.summary = summary;
        this.age = age;
        this.price = price;
        // Assigned without this because the field is capitalised and the parameter is not, so the
        // two names differ.
        Theme = theme;
        this.bookcount = bookcount;
        this.dotime = dotime;
        this.tip = tip;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookcount() {
        return bookcount;
    }

    public void setBookcount(String bookcount) {
        this.bookcount = bookcount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getElected_reason() {
        return elected_reason;
    }

    public void setElected_reason(String elected_reason) {
        this.elected_reason = elected_reason;
    }


    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public String getDotime() {
        return dotime;
    }

    public void setDotime(String dotime) {
        this.dotime = dotime;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTheme() {
        return Theme;
    }

    public void setTheme(String theme) {
        Theme = theme;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    /**
     * Lists every field, with unset strings shown as null, for logging.
     */
    @Override
    public String toString() {
        return "BookClass{" +
                "id=" + id +
                ", bookcount='" + bookcount + '\'' +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", author='" + author + '\'' +
                ", elected_reason='" + elected_reason + '\'' +
                ", price='" + price + '\'' +
                ", tip='" + tip + '\'' +
                ", store='" + store + '\'' +
                ", ISBN='" + ISBN + '\'' +
                ", dotime='" + dotime + '\'' +
                ", publisher='" + publisher + '\'' +
                ", summary='" + summary + '\'' +
                ", Theme='" + Theme + '\'' +
                ", age='" + age + '\'' +
                ", keyword='" + keyword + '\'' +
                ", Remarks='" + Remarks + '\'' +
                '}';
    }
}
