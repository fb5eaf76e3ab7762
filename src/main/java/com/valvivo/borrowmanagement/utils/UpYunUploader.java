/*
 * Uploads a local file to UpYun's form API and reports progress through EventBus messages. upload
 * gets the form body from buildUploadParams, which derives a remote path, obtains a policy from
 * UpYunSigner and signs it; upload then POSTs the body to the "coverphoto" bucket. The callbacks
 * post event 11 on start, 13 with a percentage while sending, 21 with the full image URL on
 * success and 14 on failure. Cancelling posts nothing, so listeners get no event for it.
 */
package com.valvivo.borrowmanagement.utils;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.ExpiryConstants;
import com.valvivo.borrowmanagement.upyun.UpYunException;
import com.valvivo.borrowmanagement.upyun.UpYunSigner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpYunUploader {

    private int attempts;
    private int mode;

    public UpYunUploader(int attempts) {
        this.attempts = attempts;
        mode = 0;
    }
    public void upload(String srcPath) {
        HttpUtils httpUtils = new HttpUtils();
        // Both the connection timeout and the socket read timeout are 60 seconds.
        httpUtils.configTimeout(60000);
        httpUtils.configSoTimeout(60000);
        RequestParams params = this.buildUploadParams(srcPath);
        // 上传到又拍云
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://v0.api.upyun.com/" + "coverphoto" + "/", params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                AppLog.info("upload2UpYunUtil", "开始上传");
                de.greenrobot.event.EventBus.getDefault().post(new EventMessage(11));
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                AppLog.info("upload2UpYunUtil", "上传成功");
                // If the body is not JSON with a "url" field, the failure message 14 is posted.
                String result = (String) responseInfo.result;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String upyunUrl = jsonObject.getString("url");
                    Log.e("upload2UpYunUtil", "upyunUrl = " + upyunUrl);
                    notifyUploadUrl(upyunUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    de.greenrobot.event.EventBus.getDefault().post(new EventMessage(14));
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Only the sending side reports progress; progress while reading the response is
                // ignored.
                if (isUploading) {
                    AppLog.info("upload2UpYunUtil", "上传中 " + current + "/" + total);
                    Map<Object, Object> map = new HashMap<>();
                    // The product is computed as a long before the cast, so large byte counts do
                    // not overflow; 512 of 2048 bytes gives 25.
                    map.put("img_post_progress", (int) (current * 100 / total));
                    de.greenrobot.event.EventBus.getDefault().post(new EventMessage(13, map));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                AppLog.info("upload2UpYunUtil", "上传失败：" + s);
                de.greenrobot.event.EventBus.getDefault().post(new EventMessage(14));
            }

            @Override
            public void onCancelled() {
                AppLog.info("upload2UpYunUtil", "上传取消！！！ ");
            }
        });
    }

    /**
     * The URL from the response is appended to a fixed CDN host, and the result goes out in event
     * 21 under "img_upyun_url".
     */
    private void notifyUploadUrl(String upyunUrl) {
        Map<Object, Object> map = new HashMap<>();
        map.put("img_upyun_url", "http://photos.cdn.example" + upyunUrl);
        de.greenrobot.event.EventBus.getDefault().post(new EventMessage(21, map));
    }


    // 构造远程保存路径
    private String buildRemotePath(String srcPath, int attempt) {
        File file = new File(srcPath);
        // The user id and file name are joined with no separator, so user 42 and "a.jpg" give
        // "/image/42a.jpg".
        return "/image/"+ AppContext.getInstance().getAccount().getUserid()+file.getName();
    }

    public RequestParams buildUploadParams(String srcPath) {
        RequestParams params = new RequestParams();
        File uploadFile = new File(srcPath);
        String policy = null;
        String remotePath = buildRemotePath(srcPath, attempts);
        try {
            // 设置保存路径 设置过期时间
            policy = UpYunSigner.makePolicy(remotePath, ExpiryConstants.expiryTime, "coverphoto");
        } catch (UpYunException e) {
            e.printStackTrace();
        }
        // 签名
        String signString = UpYunSigner.sign(policy +"&" +"YOUR_UPYUN_FORM_API_SECRET");
        params.addBodyParameter("policy", policy);
        params.addBodyParameter("signature", signString);
        params.addBodyParameter("file", uploadFile);
        return params;
    }
}
