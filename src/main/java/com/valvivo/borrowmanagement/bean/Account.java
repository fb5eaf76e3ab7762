/*
 * Record of the signed-in user. Gson fills its fields from the login reply by matching field
 * names, and the xUtils annotations map each field to a column of the account table.
 * BorrowApi.login sends the parsed object to DbHelper.updateAccountInfo, AppContext and
 * AccountUtil.
 */
package com.valvivo.borrowmanagement.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "account")
public class Account extends BaseBean implements Serializable {

    @Column(column = "userid")
    private int userid;

    @Column(column = "account")
    private String account;

    /**
     * BorrowApi.login sets this to the password as typed, replacing whatever the reply held.
     */
    @Column(column = "password")
    private String password;

    /**
     * login also copies kid into preferences under "kid".
     */
    @Column(column = "kid")
    private int kid;

    @Column(column = "kname")
    private String kname;

    /**
     * login copies usertype into preferences under the name "role".
     */
    @Column(column = "usertype")
    private int usertype;

    @Column(column = "avatar")
    private String avatar;

    @Column(column = "realname")
    private String realname;

    @Column(column = "nickname")
    private String nickname;

    @Column(column = "gender")
    private int gender;

    @Column(column = "telephone")
    private String telephone;

    @Column(column = "maingw")
    private String maingw;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public void setKname(String kname) {
        this.kname = kname;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setMaingw(String maingw) {
        this.maingw = maingw;
    }

    public int getUserid() {
        return userid;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public int getKid() {
        return kid;
    }

    public String getKname() {
        return kname;
    }

    public int getUsertype() {
        return usertype;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRealname() {
        return realname;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getMaingw() {
        return maingw;
    }

}
