/*
 * Dialog that casts its context to ProfileActivity and keeps it, so any other context throws
 * ClassCastException; dismiss only defers to super.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.ui.ProfileActivity;

public class ProfileDialog extends Dialog{
	private ProfileActivity profileActivity;
   public ProfileDialog(Context context,int theme)
	{
		super(context, theme);
		profileActivity =(ProfileActivity)context;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
	}
}
