/*
 * Client-side wrappers for the borrow-management server. Each public method builds a string
 * parameter map and adds a "key" field: an MD5 digest of selected parameter values joined in a
 * fixed order. It then hands the map and endpoint URL to HttpHelper, whose Callback reports a
 * numeric code. When the code is 0, some methods convert the JSON body with Gson into beans;
 * otherwise the raw response string is forwarded, and a non-null ActionCallback receives the same
 * code and resultCode. Only login changes shared state, caching the signed-in Account here and in
 * preferences, the database, AppContext and AccountUtil.
 */
package com.valvivo.borrowmanagement.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.db.DbHelper;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.bean.BookClass;
import com.valvivo.borrowmanagement.bean.BorrowCardInfo;
import com.valvivo.borrowmanagement.bean.BorrowDetaileInfo;
import com.valvivo.borrowmanagement.bean.ClassesInfo;
import com.valvivo.borrowmanagement.bean.Student;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.AppLog;
import com.valvivo.borrowmanagement.utils.Constants;
import com.valvivo.borrowmanagement.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BorrowApi {

    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    private static BorrowApi instance;

    /**
     * Account from the last successful login. It is null until then, and becomes an empty Account
     * if a login fails before any success.
     */
    private Account account;

    /**
     * Call sites reach the API through this accessor, so the cached account field is shared by all
     * of them.
     */
    public static BorrowApi getInstance(){
        if(instance == null) {
            instance = new BorrowApi();
        }
        return instance;
    }

    /**
     * 登录接口
     *  account 帐号
     *  password 密码
     *  key 通过方法sha1()进行加密后使用md5()再次进行加密，如：md5(account+sha1(password))
     */
    public void login(final Context context, final String account, final String password, String md5, final ActionCallback callback){
        // The server gets the SHA-1 of the password, not the typed text. The key is md5(account +
        // sha1(password)): for account "a", the digest input is "a" followed by the sha1 result of
        // the password.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("account", account);
        paramsMap.put("password",AccountUtil.sha1(password));
        paramsMap.put("appver", AppContext.getInstance().getVersionName());
        paramsMap.put("key",AccountUtil.md5(account+AccountUtil.sha1(password)));
        String url = ServerConfig.getMainGateway() + "/borrowmanagement/bm_login";
        AppLog.info("ViewImple","log params : username = "+account);
        // The anonymous callback runs when HttpHelper delivers the reply. Inside it, the name
        // account means the String parameter, so the field is reached through
        // BorrowApi.this.account.
        HttpHelper.getInstance().send(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                Object data = response;
                if(code == 0) {
                    AppLog.info("ViewImple","login interface is success");
                    // On success the body is parsed as an Account, which becomes both the cached
                    // field and the value passed to the callback.
                    data = (new Gson()).fromJson(response, Account.class);
                    BorrowApi.this.account = ((Account) data);
                    // Keeps the password as typed on the cached Account, not the SHA-1 that was
                    // sent in the request.
                    BorrowApi.this.account.setPassword(password);
                    // uid, role and kid go into PrefsHelper before the database and global holders
                    // are updated; role is taken from usertype.
                    PrefsHelper.getInstance(context).putInt("uid", BorrowApi.this.account.getUserid());
                    PrefsHelper.getInstance(context).putInt("role", BorrowApi.this.account.getUsertype());
                    PrefsHelper.getInstance(context).putInt("kid", BorrowApi.this.account.getKid());
                    DbHelper.updateAccountInfo(BorrowApi.this.account);
                    AppContext.getInstance().setAccount(BorrowApi.this.account);
                    AccountUtil.setAccount(BorrowApi.this.account);
                    //保存登录信息
                    String loginDate = account.trim()+"||"+password+"exampleco||"+BorrowApi.this.account.getAvatar();
                    // The saved login record is the trimmed account, "||", the typed password with
                    // a fixed suffix, "||", then the avatar. It is keyed by the trimmed account,
                    // so logging in again with the same account overwrites the earlier entry.
                    SharedPreferences.Editor editor = context.getSharedPreferences(Constants.loginPrefName ,Context.MODE_PRIVATE).edit();
                    editor.putString(account.trim() ,loginDate);
                    editor.commit();//保存
                    AppLog.info("ViewImple","saveAll login status sharedpreferences ok");
                    //记录默认登录信息
                    SharedPreferences.Editor mEditor = context.getSharedPreferences("login_defaul_pref", Context.MODE_PRIVATE).edit();
                    // A second preferences file holds only the most recent login's account,
                    // suffixed password and avatar under fixed keys, rewritten on every successful
                    // login.
                    mEditor.putString("login_defaul_account", account.trim());
                    mEditor.putString("login_defaul_password", password+"exampleco");
                    mEditor.putString("login_defaul_avatar",BorrowApi.this.account.getAvatar());
                    mEditor.commit();//保存
                }
                // Reached on both success and failure. After a failed login with no earlier
                // success the field is null, so an empty Account is made and the uid written below
                // is 0. After an earlier success, the previous account's uid is written again.
                if(BorrowApi.this.account == null) {
                    BorrowApi.this.account = new Account();
                }
                PrefsHelper.getInstance(context).putInt("uid", BorrowApi.this.account.getUserid());
                // The callback gets the parsed Account when code is 0, otherwise the raw response
                // string.
                if(null != callback){
                    AppLog.info("ViewImple","listener is not null,start to onAppRequest code: "+code);
                    callback.onResult(code,resultCode,data);
                }else {
                    AppLog.info("ViewImple","sorry, listener is null");
                }
            }
        });
    }

    /**
     * 获取借阅卡信息，成功时回调返回 BorrowCardInfo
     *  kid 学校的kid
     *  num 与kid一起用于生成校验key：kid+num
     */
    public void getCardInfo(int kid, int num, final ActionCallback callback){
        // The key digests kid and num joined as decimal text; for example, kid 12 and num 3 give
        // md5("123").
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("kid",kid + "");
        paramsMap.put("num",num +"");
        paramsMap.put("key",AccountUtil.md5(kid+""+num));
        String url = ServerConfig.getMainGateway() + "/borrowmanagement/bm_getcardinfo_v2";
        HttpHelper.getInstance().send(paramsMap,url,new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                Object data = response;
                if(code == 0 ) {
                    // Only a code of 0 yields a BorrowCardInfo; any other code forwards the raw
                    // response string.
                    data = (new Gson()).fromJson(response, BorrowCardInfo.class);
                }
                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }else {
                    AppLog.info("ViewImple","sorry, listener is null");
                }
            }
        });
    }

    /**
     * 获取借阅记录
     * @param userid 用户的userid
     */
    public void getBorrowRecords(String userid , final ActionCallback callback){
        // The key is the MD5 of userid alone.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userid",userid);
        paramsMap.put("key",AccountUtil.md5(userid+""));
        String url = ServerConfig.getMainGateway() + "/borrowmanagement/bm_getrecord";
        HttpHelper.getInstance().send(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                // Starts as null and stays null when a successful body is JSON null or a
                // primitive, so a caller can receive code 0 with null data.
                Object data = null;
                if(code == 0 ){
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(response);
                    // Array bodies and single-object bodies both end up as an ArrayList of
                    // BorrowDetaileInfo, so a successful parse always has the same shape.
                    if(element.isJsonArray()) {
                        // 转换为对象数组
                        BorrowDetaileInfo[] borrowDetaileInfo = gson.fromJson(response, BorrowDetaileInfo[].class);
                        List<BorrowDetaileInfo> ListBorrowDetaileinfo = Arrays.asList(borrowDetaileInfo);
                        // Copied into an ArrayList because Arrays.asList returns a fixed-size view
                        // that rejects add and remove.
                        data = new ArrayList<BorrowDetaileInfo>(ListBorrowDetaileinfo);
                    }else if(element.isJsonObject()) {
                        // 单个对象转换为列表
                        BorrowDetaileInfo borrowDetaileInfo = gson.fromJson(response, BorrowDetaileInfo.class);
                        List<BorrowDetaileInfo> ListBorrowDetaileinfo = new ArrayList<BorrowDetaileInfo>();
                        ListBorrowDetaileinfo.add(borrowDetaileInfo);
                        data = ListBorrowDetaileinfo;
                    }else if(element.isJsonNull()) {
                        AppLog.info("ViewImple","json if null");
                    }

                }else {
                    AppLog.info("ViewImple","getBorrowDetaileInfo callback is fail");
                    // On failure the raw response string replaces the null.
                    data = response;
                }
                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }else {
                    AppLog.info("ViewImple","sorry, listener is null");
                }
            }
        });
    }

    /**
     * 提交一条说明内容
     * @param clientid 用户的userid
     * @param appver 客户端当前版本号
     * @param client 客户端类型
     * @param contents 说明内容
     */
    public void addVip(String clientid ,String appver , int client ,String contents , final ActionCallback callback){
        // The key digests userid, appver, client and contents joined in that order, with client
        // appended as decimal text. For example, userid "8", appver "2.0", client 1 and contents
        // "hi" give md5("82.01hi").
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userid",clientid);
        paramsMap.put("appver",appver+"");
        paramsMap.put("client",client+"");
        paramsMap.put("contents",contents);
        paramsMap.put("key", AccountUtil.md5(clientid+appver+client+contents));
        // Shares the bmVipAdd endpoint with addProxyVip, which sends a different parameter set.
        String url = ServerConfig.getMainGateway() + "borrowmanagement/bmVipAdd";
        HttpHelper.getInstance().send(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                // The response is forwarded unparsed, whatever the code.
                Object data = response;
                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }
            }
        });
    }

    /**
     * 代理提交
     * @param clientid 用户的userid
     * @param isproxy 是否代理
     * @param adminid 管理员的userid
     */
    public void addProxyVip(int clientid ,int isproxy , int adminid ,final ActionCallback callback){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userid",clientid+"");
        paramsMap.put("isproxy",isproxy+"");
        paramsMap.put("adminid",adminid+"");
        // Each int is turned into text before joining, so clientid 5, isproxy 1 and adminid 9 give
        // md5("519").
        paramsMap.put("key", AccountUtil.md5(clientid+"" + isproxy+"" + adminid+""));
        String url = ServerConfig.getMainGateway() + "borrowmanagement/bmVipAdd";
        HttpHelper.getInstance().send(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                Object data = response;
                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }
            }
        });
    }

    /**
     * 归还图书接口
     * @param kid 学校KID
     * @param adminid 后台管理用户的adminid
     * @param userid 借书人的userid
     * @param ISBN 图书的ISBN码
     * @param ID 记录ID
     */
    public void returnBooks(int kid ,int adminid ,int userid ,String ISBN ,int ID,final ActionCallback callback){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("kid",kid+"");
        paramsMap.put("adminid",adminid+"");
        paramsMap.put("userid",userid+"");
        paramsMap.put("ISBN",ISBN);
        paramsMap.put("ID",ID+"");
        // The digest input follows the order kid, adminid, userid, ISBN, ID. For example, 1, 2, 3,
        // "978", 4 give md5("1239784").
        paramsMap.put("key", AccountUtil.md5(kid+""+adminid+""+userid+""+ISBN+""+ID));
        String url = ServerConfig.getMainGateway() + "borrowmanagement/bm_returnbooks_v2";
        HttpHelper.getInstance().send(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                // The reply is passed through as a raw string for every code.
                Object data = response;
                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }
            }
        });
    }

    /**
     *借阅图书接口
     * @param kid 学校KID
     * @param adminid 后台管理用户的adminid
     * @param userid 借书人的userid
     * @param ISBN 图书的ISBN码
     */
    public void borrowBooks(int kid ,int adminid ,int userid ,String ISBN ,final ActionCallback callback){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("kid",kid+"");
        paramsMap.put("adminid",adminid+"");
        paramsMap.put("userid",userid+"");
        paramsMap.put("ISBN",ISBN);
        // Same digest scheme as returnBooks without the record ID; for example, 1, 2, 3, "978"
        // give md5("123978").
        paramsMap.put("key", AccountUtil.md5(kid+""+adminid+""+userid+""+ISBN));
        String url = ServerConfig.getMainGateway() + "borrowmanagement/bm_borrowbooks";
        HttpHelper.getInstance().send(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                Object data = response;
                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }
            }
        });
    }

    /**
     * 提交损坏图书
     * @param kid 学校KID
     * @param adminid 后台管理用户的adminid
     * @param userid 借书人的userid
     * @param ISBN 图书的ISBN码
     * @param remark 说明内容
     * @param ID 记录ID
     */
    public void reportDamagedBook(int kid,int adminid,int userid, String ISBN ,String remark, int ID ,final ActionCallback callback){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("kid",kid+"");
        paramsMap.put("adminid",adminid+"");
        paramsMap.put("userid",userid+"");
        paramsMap.put("ISBN",ISBN);
        paramsMap.put("remark",remark);
        paramsMap.put("ID",ID+"");
        // remark sits between ISBN and ID in the digest input, so 1, 2, 3, "978", "torn", 4 give
        // md5("123978torn4").
        paramsMap.put("key", AccountUtil.md5(kid+""+adminid+""+userid+""+ISBN+""+remark+""+ID));
        String url = ServerConfig.getMainGateway() + "borrowmanagement/bm_damagebooks_v2";
        HttpHelper.getInstance().send(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                Object data = response;
                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }
            }
        });

    }


    /**
     * 按名字搜索借阅人
     * @param kid 学校kid
     * @param name 名字
     */
    public void searchReportNum(int kid, String name, final ActionCallback callback){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("kid",kid+"");
        paramsMap.put("name",name);
        // kid + name is string concatenation because name is a String, so kid 7 and name "Li" give
        // md5("7Li").
        paramsMap.put("key", AccountUtil.md5(kid+name));
        String url = ServerConfig.getMainGateway() + "borrowmanagement/bmReportNumSearch";
        HttpHelper.getInstance().send(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                Object data = response;
                if(code == 0 ){
                    // On success the body is read as a JSON array of Student. The result of
                    // Arrays.asList is a fixed-size list backed by that array, so callers cannot
                    // add or remove entries.
                    Student[] studentInfo = (new Gson()).fromJson(response, Student[].class);
                    AppLog.info("ViewImple",studentInfo.toString());
                    data = Arrays.asList(studentInfo);
                }

                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }
            }
        });
    }

    /**
     * 获取班级的借阅人信息
     * @param cid 班级id
     */
    public void getReportNumV2(String cid, final ActionCallback callback){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("cid",cid);
        // The key is the MD5 of cid alone.
        paramsMap.put("key", AccountUtil.md5(cid+""));
        String url = ServerConfig.getMainGateway() + "borrowmanagement/bmReportNumV2";
        HttpHelper.getInstance().send(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                Object data = response;
                if(code == 0 ){
                    // Same conversion as searchReportNum: a fixed-size Student list on code 0, the
                    // raw string otherwise.
                    Student[] studentInfo = (new Gson()).fromJson(response, Student[].class);
                    AppLog.info("ViewImple",studentInfo.toString());
                    data = Arrays.asList(studentInfo);
                }

                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }
            }
        });
    }




    /**
     * 获取每个班的借阅信息
     * @param kid 学校kid
     * @param bgndate 开始时间
     * @param enddate 结束时间
     */
    public void getClassesReport(int kid,String bgndate,String enddate, final ActionCallback callback){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("kid",kid+"");
        paramsMap.put("bgndate",bgndate);
        paramsMap.put("enddate",enddate);
        // kid, bgndate and enddate are joined as text; for example, kid 3 with bgndate "a" and
        // enddate "b" gives md5("3ab").
        paramsMap.put("key", AccountUtil.md5(kid+bgndate+enddate));
        String url = ServerConfig.getMainGateway() + "borrowmanagement/bmReportV2";
        HttpHelper.getInstance().send(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                Object data = response;
                if(code == 0 ){
                    // Each array element becomes a ClassesInfo, and the list passed on is
                    // fixed-size.
                    ClassesInfo[] classesInfo  = (new Gson()).fromJson(response, ClassesInfo[].class);
                    AppLog.info("ViewImple",classesInfo.toString());
                    data = Arrays.asList(classesInfo);
                }

                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }
            }
        });

    }

    /**
     *图书采集接口
     */

    public void inputBooks(String userid,String store,String tip,List<BookClass> booklist,final  ActionCallback callback){
        // Unlike the other calls, this one goes through sendPost to a fixed URL rather than the
        // ServerConfig gateway.
        Map<String,String> paramsMap = new HashMap<>();
        paramsMap.put("userid",userid);
        paramsMap.put("store",store);
        paramsMap.put("tip",tip);
        // elected_reason is always sent empty here, whatever the books carry in their own
        // elected_reason fields.
        paramsMap.put("elected_reason","");
        paramsMap.put("key","YOUR_API_KEY");
        Gson gson = new Gson();
        // The whole book list travels as one JSON string field. Gson omits null fields by default,
        // so unset BookClass properties are absent from each element.
        paramsMap.put("booklist",gson.toJson(booklist));
        String url = "http://cms.example/BookApi/inputbook";
        HttpHelper.getInstance().sendPost(paramsMap, url, new HttpHelper.Callback() {
            @Override
            public void onResponse(int code, String resultCode, String response) {
                Object data = response;
                if(null != callback){
                    callback.onResult(code,resultCode,data);
                }
            }
        });
    }
}
