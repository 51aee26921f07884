/*
 * Shows a non-cancelable dialog for a forbidden account. Phone, title and description are taken
 * from a '#'-separated extra message, with a string resource as the fallback for each one that is
 * missing or empty. The body text is the description followed by the phone number. The single
 * button dismisses the dialog and then calls the optional callback.
 */
package com.baidu.platformsdk.ui.alert;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.baidu.platformsdk.ui.dialog.ConfirmDialog2;
import com.baidu.platformsdk.res.ResIdUtils;

/**
 * 账号禁用提示帮助类
 */
public final class AccountForbiddenHelper {

	/**
	 * 1-based positions of the '#'-separated parts of the extra message.
	 */
	static final class FieldIndex {

		public static final int PHONE = 1;
		public static final int TITLE = 2;
		public static final int DESC = 3;

		/**
		 * Its length of 3 bounds the parsing loop, so any part after the third is ignored.
		 */
		private static final int[] INDEXES = {
			PHONE,
			TITLE,
			DESC,
		};
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void showAccountForbidden(final Context context, final String extraMessage,
			final DismissCallback callback) {
		final ConfirmDialog2 dialog = new ConfirmDialog2(context);
		dialog.setButton(
				context.getString(ResIdUtils.getResId(context, "bdp_dialog_accountforbidden_ok", "string")),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (callback != null) {
							callback.onCallback();
						}
					}
				});

		String submittedPhone = null, submittedTitle = null, submittedDesc = null;
		if (extraMessage != null && !extraMessage.isEmpty()) {
			// Example: "123#Banned#Contact us" yields phone "123", title "Banned" and description
			// "Contact us", giving the body "Contact us 123". For "#T", the first part is empty,
			// so the phone falls back to the resource string.
			final String[] parts = extraMessage.split("#");
			for (int index = 0; index < FieldIndex.INDEXES.length && index < parts.length; index++) {
				if (index == (FieldIndex.PHONE - 1)) {
					submittedPhone = parts[index];
				} else if (index == (FieldIndex.TITLE - 1)) {
					submittedTitle = parts[index];
				} else if (index == (FieldIndex.DESC - 1)) {
					submittedDesc = parts[index];
				}
			}
		}
		// Each field falls back on its own, so a message with only a phone number still gets the
		// default title and description.
		if (submittedPhone == null || submittedPhone.isEmpty()) {
			submittedPhone = context.getString(
					ResIdUtils.getResId(context, "bdp_dialog_accountforbidden_phonenumber", "string"));
		}
		if (submittedTitle == null || submittedTitle.isEmpty()) {
			submittedTitle = context.getString(
					ResIdUtils.getResId(context, "bdp_dialog_accountforbidden_title", "string"));
		}
		if (submittedDesc == null || submittedDesc.isEmpty()) {
			submittedDesc = context.getString(
					ResIdUtils.getResId(context, "bdp_dialog_accountforbidden_desc", "string"));
		}

		final String dialogMessage = new StringBuilder(submittedDesc).append(" ").append(
				submittedPhone).toString();
		dialog.setTitle(submittedTitle);
		// onInflateView reads the title and the message, so both are set before show().
		dialog.message = dialogMessage;
		dialog.show();
	}
}
