/*
 * Uses reflection to set the private mShowing field declared on the dialog's direct superclass to
 * the given flag. Any failure, such as the field being absent, is logged and ignored.
 */
package com.zaldenex.data.util;

import android.content.DialogInterface;

import java.lang.reflect.Field;

public class DialogTools {

	public static void enableDialogDismiss(DialogInterface dialog, boolean enable){
		try{
			Field mShowingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			mShowingField.setAccessible(true);
			mShowingField.set(dialog, enable);
		}catch(Exception e){
			Logger.e("enableDialogDismiss error", e);
		}
	}
}
