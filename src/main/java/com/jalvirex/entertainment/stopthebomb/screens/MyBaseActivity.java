/*
 * Base activity whose onCreate sets the content view to the layout resource each subclass returns
 * from getLayoutRes.
 */
package com.jalvirex.entertainment.stopthebomb.screens;

import android.app.Activity;
import android.os.Bundle;

public abstract class MyBaseActivity extends Activity {

	protected abstract int getLayoutRes();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutRes());
	}
}
