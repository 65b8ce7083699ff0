/*
 * Shows the activity_goumai layout with no logic of its own; leftbutton takes a View so it can
 * serve as a layout onClick handler, and it only finishes the activity.
 */
package com.zq.person.goumai;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zq.kplan.R;

public class GoumaiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goumai);
    }

    public void leftbutton(View v) {
        finish();
    }
}
