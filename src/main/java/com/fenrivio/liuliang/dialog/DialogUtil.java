/*
 * A Dialog subclass that only keeps its Context in mcontext, plus a static ProgressDialog slot
 * that starts as null.
 */
package com.fenrivio.liuliang.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil extends Dialog {
	public static ProgressDialog dialog = null;
	public Context mcontext;

	public DialogUtil(Context context) {
		super(context);
		mcontext = context;
	}

}
