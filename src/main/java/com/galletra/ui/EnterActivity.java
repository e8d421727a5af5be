/*
 * Calls super.onCreate, then turns off delta updates on the Umeng update agent before doing
 * anything else.
 */
package com.galletra.ui;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.update.UmengUpdateAgent;

public class EnterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        UmengUpdateAgent.setDeltaUpdate(false);
    }
}
