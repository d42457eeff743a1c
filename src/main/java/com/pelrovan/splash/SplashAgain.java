package com.pelrovan.splash;

import android.os.Bundle;

/**
 * The splash shown again after a failed download; it keeps its "conter" extra in insist_counter.
 */
public class SplashAgain extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        insist_counter = getIntent().getIntExtra("conter", 0);
        super.onCreate(savedInstanceState);
    }
}
