/*
 * A BaseActivity screen whose creation only sets the activity_effect layout, with no further
 * logic.
 */
package com.telvevel.msigdragondashboard2;

import android.os.Bundle;

public class EffectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
    }
}
