/*
 * Base listener that logs each upload's progress as finished over total and ignores errors, so
 * subclasses only have to supply onComplete.
 */
package com.cn.altara.utils.upload;

import com.cn.belrovio.utils.LogUtils;

import java.util.List;

public abstract class UploadImageListener implements UploadImageUtil.UploadListenerInf{
    @Override
    public void onUpload(int curIndex, int count) {
        LogUtils.e("onUpload: 已完成 "+curIndex+"/"+count);
    }

    @Override
    public void onError(String msg, List<String> resultImagelist) {

    }

}
