/*
 * Payment method picker built on ChoiceDialogActivity, offering payment_method_gp and then
 * payment_method_ss, each with its own icon. MainActivity switches on the selected label's
 * resource id to start the matching payment flow.
 */
package com.evririo.pinball.dynamictheme;

import android.content.Context;

import com.evririo.lockscreen.ui.ChoiceDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class PaymentSelection extends ChoiceDialogActivity {

	@Override
	protected List<Choice> getChoicesList(Context context) {
		final List<Choice> out = new ArrayList<ChoiceDialogActivity.Choice>();
		// The order of these adds is the order of the dialog rows.
		out.add(new Choice(R.string.payment_method_gp, R.drawable.payment_gp, context));
		out.add(new Choice(R.string.payment_method_ss, R.drawable.payment_ss, context));
		return out;
	}

	@Override
	protected CharSequence getChoicesTitle(Context context) {
		return context.getString(R.string.select_payment_dialog_title);
	}
}
