/*
 * An EditText subclass that has only the XML-inflation constructor and adds no behaviour of its
 * own.
 */
package com.telvevel.msigdragondashboard2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditSendText extends EditText {


    public EditSendText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



}
