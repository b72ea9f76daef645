/*
 * Common parent activity for the app's screens. Its onCreate only passes the saved state on to
 * AppCompatActivity.
 */
package com.elvato.android.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
