// Stand-in for com.quabevio.imageselecter.inter.IHandlerCallBack of the image selector library (not served by any registry).
package com.quabevio.imageselecter.inter;

import java.util.List;

/** Told how a gallery pick goes: onStart, then onSuccess with the chosen paths or onCancel, then onFinish. */
public interface IHandlerCallBack {
    void onStart();

    void onSuccess(List<String> photoList);

    void onCancel();

    void onFinish();

    void onError();
}
