package com.cn.belrovio.pagejump;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * PageJumpHelper of an activity, or of a fragment: a fragment's helper starts screens for result
 * through the fragment, so their results come back to the fragment's onActivityResult.
 * Every started screen gets its Bundle under the "intentData" extra.
 */
public class PageJumpHelperImpl implements PageJumpHelper {
    private FragmentActivity activity;
    private Fragment fragment;

    public PageJumpHelperImpl(FragmentActivity activity) {
        this.activity = activity;
    }

    public PageJumpHelperImpl(Fragment fragment) {
        this.fragment = fragment;
    }

    private FragmentActivity getActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private Intent getIntent(Class<?> mClass, Bundle mBundle) {
        Intent intent = new Intent(getActivity(), mClass);
        if (mBundle != null) {
            intent.putExtra("intentData", mBundle);
        }
        return intent;
    }

    @Override
    public void goToOthers(Class<?> mClass) {
        goToOthers(mClass, null);
    }

    @Override
    public void goToOthers(Class<?> mClass, Bundle mBundle) {
        getActivity().startActivity(getIntent(mClass, mBundle));
    }

    @Override
    public void upToHome(Class<?> mClass) {
        upToHome(mClass, null);
    }

    /**
     * Goes back to the given screen, closing the screens above it.
     */
    @Override
    public void upToHome(Class<?> mClass, Bundle mBundle) {
        Intent intent = getIntent(mClass, mBundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public void replaceFragment(int containerViewId, Fragment fragment) {
        replaceFragment(containerViewId, fragment, false);
    }

    /**
     * isBack: the replaced fragment comes back on back press.
     */
    @Override
    public void replaceFragment(int containerViewId, Fragment fragment, boolean isBack) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                .replace(containerViewId, fragment);
        if (isBack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void replaceFragment(Fragment mFragment) {
        replaceFragment(android.R.id.content, mFragment, false);
    }

    /**
     * A home fragment is the bottom of the stack; any other comes back on back press.
     */
    @Override
    public void replaceFragment(Fragment mFragment, boolean isHomeBtn) {
        replaceFragment(android.R.id.content, mFragment, !isHomeBtn);
    }

    @Override
    public void addFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Starts the screen, then closes the current one.
     */
    @Override
    public void goToOthersF(Class<?> mClass) {
        goToOthersF(mClass, null);
    }

    @Override
    public void goToOthersF(Class<?> mClass, Bundle mBundle) {
        goToOthers(mClass, mBundle);
        getActivity().finish();
    }

    @Override
    public void goToWeb(String url) {
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void homeAction() {
        getActivity().finish();
    }

    /**
     * Opens the dialer with the number filled in.
     */
    @Override
    public String goToCall(String phone) {
        getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        return phone;
    }

    /**
     * Closes the current screen with retCode as its result; the Bundle goes in the result's extras.
     */
    @Override
    public void backForResult(Class<?> mClass, Bundle mBundle, int retCode) {
        Intent intent = new Intent(getActivity(), mClass);
        if (mBundle != null) {
            intent.putExtras(mBundle);
        }
        getActivity().setResult(retCode, intent);
        getActivity().finish();
    }

    @Override
    public void goToOthersForResult(Class<?> mClass, Bundle mBundle, int retCode) {
        Intent intent = getIntent(mClass, mBundle);
        if (fragment != null) {
            fragment.startActivityForResult(intent, retCode);
        } else {
            activity.startActivityForResult(intent, retCode);
        }
    }
}
