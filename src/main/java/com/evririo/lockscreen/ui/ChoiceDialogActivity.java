/*
 * Shows a dialog with no title bar that lists choices from a subclass's getChoicesList and
 * getChoicesTitle, with each row's icon drawn left of its text. Tapping a row returns RESULT_OK
 * with that choice's string resource id in EXTRA_SELECTED_ID, then closes the dialog. A pause
 * closes it without setting a result, so the caller gets Android's default RESULT_CANCELED.
 */
package com.evririo.lockscreen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.pinball.dynamictheme.R;

import java.util.List;

/**
 * Base activity for simple {@link ListView}-based choice-making dialog.
 *
 * <p>The string resource id of the selected choice is returned in {@link #EXTRA_SELECTED_ID}.
 */
public abstract class ChoiceDialogActivity extends Activity {

	public static final String EXTRA_SELECTED_ID = "selected";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, because calling it after the content is
		// set throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choices_dialog_layout);

		// The adapter and the click handler share this one list, so a row's position indexes
		// straight into the Choice that was tapped.
		final List<Choice> choicesList = getChoicesList(this);
		final ListView list = findViewById(R.id.choicesList);
		list.setAdapter(new ChoiceAdapter(this, choicesList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// The value returned is the label's resource id, such as
				// R.string.payment_method_gp, not the row position, so callers switch on resource
				// ids.
				result.putExtra(EXTRA_SELECTED_ID, choicesList.get(position).choiceResId);
				ChoiceDialogActivity.this.setResult(RESULT_OK, result);
				finish();
			}
		});
		TextView title = findViewById(R.id.choices_dialog_title);
		title.setText(getChoicesTitle(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog closes on every pause, including when another window covers it, and no result
		// is set here.
		finish(); // when the user switches apps -> dialog needs to disappear!!!
	}

	protected abstract List<Choice> getChoicesList(Context context);
	protected abstract CharSequence getChoicesTitle(Context context);

	private static class ChoiceAdapter extends ArrayAdapter<Choice>  {
		public ChoiceAdapter(Context context, List<Choice> choices) {
			// ArrayAdapter writes each Choice's toString() into the R.id.text view of the row
			// layout, and toString() resolves the label string.
			super(context, R.layout.choices_dialog_item, R.id.text, choices);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textView = view.findViewById(R.id.text);

			Choice choice = getItem(position);
			Drawable icon = choice.getIcon();
			// A compound drawable shows only once its bounds are set, and the intrinsic size draws
			// the icon unscaled.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			textView.setCompoundDrawables(icon, null, null, null);
			return view;
		}
	}

	public static class Choice {

		private final int choiceResId;
		private final int iconResId;
		private final Context context;

		public Choice(final int choiceResId, final int iconResId, final Context context) {
			this.choiceResId = choiceResId;
			this.iconResId = iconResId;
			this.context = context;
		}

		/**
		 * @return the icon drawable
		 */
		public Drawable getIcon() {
			// This loads the drawable again on every call, so each getView resolves the resource
			// anew.
			return context.getResources().getDrawable(iconResId);
		}

		@Override
		public String toString() {
			return context.getResources().getString(choiceResId);
		}
	}
}
