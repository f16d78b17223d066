/*
 * Base fragment that the app's screens extend: it holds the hosting MainActivity, a set of public
 * byte and Integer array fields for subclasses, an icon resource id, and back-press handling
 * passed on to BackPressImpl.
 */
package com.telvevel.msigdragondashboard2;

import android.support.v4.app.Fragment;

public class RootFragment extends Fragment implements OnBackPressListener {
    /**
     * Null here; subclasses such as RemoteControlFragment assign it from getActivity in
     * onCreateView.
     */
    public MainActivity thisActivity;
    public boolean bWriteDataSuccessed = false;
    public byte [] byteSocketServerReceived;
    public Integer[] intSocketServerReceived;
    public byte [] byteSocketServerReceivedExtra;
    public Integer[] intSocketServerReceivedExtra;
    public byte [] byteSocketServerReceivedTemp;
    public Integer[] intSocketServerReceivedTemp;
    public byte [] byteSocketServerReceivedForSystemTuner;

    public byte [] byteSocketServerReceivedIcon;
    public byte [] byteSocketServerReceivedIcon0;
    public byte [] byteSocketServerReceivedIcon1;
    public byte [] byteSocketServerReceivedIcon2;
    public byte [] byteSocketServerReceivedIcon3;
    public byte [] byteSocketServerReceivedIcon4;

    public byte [] byteSocketServerReceivedExtra2;
    public Integer[] intSocketServerReceivedExtra2;

    /**
     * If you want to set your own back previous fragment, override this method.
     */
    @Override
    public boolean onBackPressed() {
        // A new BackPressImpl wraps this fragment on every press and its result is returned
        // unchanged; a subclass overrides this to handle back itself.
        return new BackPressImpl(this).onBackPressed();
    }

    /**
     * Zero until setIconResId is called.
     */
    private int iconResId = 0;
    public int getIconResId(){
        return this.iconResId;
    }
    public void setIconResId(int imgResId){
        this.iconResId = imgResId;
    }

    private boolean bShowMenuOnBack = false;

    public void enterNextFragment() {
        setNavigationButtonUI(false);
    }


    private void setNavigationButtonUI(boolean isCommon) {
    }

    public void setShowMenuOnBack(boolean setFlag) {
        this.bShowMenuOnBack = setFlag;
    }
}
