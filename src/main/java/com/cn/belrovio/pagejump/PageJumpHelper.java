/*
 * Declares the navigation operations a screen host implements. It starts activities by class with
 * an optional Bundle or for a result code, and replaces, adds or removes fragments, optionally in
 * a given container view. It also opens a URL or a phone number.
 */
package com.cn.belrovio.pagejump;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface PageJumpHelper {
    void goToOthers(Class<?> mClass);

    void goToOthers(Class<?> mClass, Bundle mBundle);

    void upToHome(Class<?> mClass);

    void upToHome(Class<?> mClass, Bundle mBundle);

    void replaceFragment(int containerViewId, Fragment fragment);

    void replaceFragment(int containerViewId, Fragment fragment, boolean isBack);

    void replaceFragment(Fragment mFragment);

    void replaceFragment(Fragment mFragment, boolean isHomeBtn);

    void addFragment(Fragment fragment);

    void removeFragment(Fragment fragment);

    void goToOthersF(Class<?> mClass);

    void goToOthersF(Class<?> mClass, Bundle mBundle);

    void goToWeb(String url);

    void homeAction();

    String goToCall(String phone);

    void backForResult(Class<?> mClass, Bundle mBundle, int retCode);

    void goToOthersForResult(Class<?> mClass, Bundle mBundle, int retCode);
}
