/*
 * Activity base that gives subclasses public shared fields: a self reference, a server address,
 * and socket server data as bytes and integers.
 */
package com.telvevel.msigdragondashboard2;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    public BaseActivity thisActivity;

    public String serverIP;

    public byte[] byteSocketServerReceived;
    public Integer[] intSocketServerReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
