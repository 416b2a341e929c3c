/*
 * Uploads local image files with one form upload per path and reports back to an
 * UploadImageListener. For each path it builds a save key from the bucket, the current second and
 * the MD5 of the path, and sets an expiry one hour ahead. The per-path callbacks share a result
 * list, an answer counter and the last failure message. Once the counter reaches the path count,
 * the listener gets onComplete if every upload succeeded, and onError otherwise.
 */
package com.cn.altara.utils.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cn.belrovio.utils.DateUtil;
import com.cn.belrovio.utils.MD5Util;
import com.upyun.library.common.UploadEngine;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.utils.UpYunUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadImageUtil {

    private static final String OPERATOR = "YOUR_OPERATOR"; // 空间操作名

    private static final String OPERATOR_PSW = "YOUR_OPERATOR_PASSWORD"; // 空间操作密码

    private static final String BUCKET = "YOUR_BUCKET"; // 空间名

    /**
     * Returns without any callback for a null or empty list, or for a single empty path; a longer
     * list that holds empty entries is still uploaded.
     */
    public static void upload(final Context context, final UploadImageListener uploadListener, List<String> paths) {
        if (paths == null || paths.size() == 0) {
            return;
        }
        if (paths.size() == 1 && TextUtils.isEmpty(paths.get(0))){
            return;
        }
        // Each call keeps its own URLs, count of answers and failure, so calls running at once do
        // not mix.
        final List<String> resultImages = new ArrayList<>();
        final AtomicInteger answered = new AtomicInteger();
        final String[] failure = new String[1];
        for (int i = 0; i < paths.size(); i++) {

            File temp = new File(paths.get(i));
            // 保存路径：/空间名/dwhm/images/时间戳/路径MD5.jpg
            String saveKey = "/" + BUCKET + "/dwhm/images/" + DateUtil.format(System.currentTimeMillis(), "yyyyMMddHHmmss") + "/" + MD5Util.getMD5Code(paths.get(i)) + ".jpg";

            // 过期时间：当前时间（秒）后一小时
            long expiration = System.currentTimeMillis() / 1000 + 3600;

            // These parameters tell the server where to store the file. The expiry is in Unix
            // seconds, so a current time of 1,000,000 s gives 1,003,600.
            Map<String, Object> paramsMap = new HashMap<>(); // 上传参数
            paramsMap.put("bucket", BUCKET);
            paramsMap.put("save-key", saveKey);
            paramsMap.put("expiration", expiration);

            UpCompleteListener completeListener = new UpCompleteListener() {
                @Override
                public void onComplete(boolean isSuccess, String result) {
                    if (uploadListener != null) {
                        // A failed upload may answer with a plain message, so only a success is
                        // read as JSON.
                        JSONObject jb = isSuccess ? JSON.parseObject(result) : null;
                        // Only code 200 adds a URL and reports progress.
                        if (jb != null && jb.getIntValue("code") == 200){//说明上传成功
                            // The server answers with a path, so it is appended to a fixed host to
                            // form the address handed back.
                            String path = "http://images.example"+jb.getString("url");
                            resultImages.add(path);
                            uploadListener.onUpload(resultImages.size(), paths.size());
                        } else {
                            // Only the most recent failure is kept, and each new failure
                            // overwrites the one before it.
                            failure[0] = result;
                        }
                        // Fires once every path has answered, in whatever order: onComplete when
                        // all were uploaded, else onError with the URLs collected.
                        if (answered.incrementAndGet() == paths.size()) {
                            // For example, with three paths of which one fails, the third answer
                            // finds 2 URLs against 3 paths and calls onError with those two URLs.
                            if (resultImages.size() == paths.size()) {
                                uploadListener.onComplete(resultImages);
                            } else {
                                uploadListener.onError(failure[0], resultImages);
                            }
                        }
                    }
                }
            };

            // The operator password is sent as its MD5 digest, which is computed again for each
            // file.
            UploadEngine.getInstance().formUpload(temp, paramsMap, OPERATOR, UpYunUtils.md5(OPERATOR_PSW), completeListener, null);
        }
    }

    public static void upload(final Context context, final UploadImageListener uploadListener, String... paths) {
        upload(context, uploadListener, Arrays.asList(paths));
    }

    /**
     * onUpload receives the number of successful uploads so far and the total. onComplete or
     * onError then follows once all paths have answered.
     */
    interface UploadListenerInf {
        void onUpload(int curIndex, int count);
        void onComplete(List<String> resultImageUrls);
        void onError(String msg, List<String> resultImagelist);
    }
}
