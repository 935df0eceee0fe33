package com.belrolia.photos.activity;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Base of the app's screens that use the action bar.
 */
public class BaseActivity extends SherlockActivity {
}
