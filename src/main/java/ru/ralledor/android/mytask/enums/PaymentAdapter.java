/*
 * Models each payment method the user can pick as an object that inflates its own radio-button
 * row, reads the entered account text, compares it with the user's stored payment data and
 * serializes it to JSON. The base class owns the inflated row and its radio button. inflateView
 * stores the row before calling the subclass's parseView, so each subclass finds its input views
 * inside that row. Any method that reads an input view needs inflateView to have run first.
 * values() lists the methods offered, which is currently only the WebMoney one.
 */
package ru.ralledor.android.mytask.enums;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import org.json.JSONObject;

import ru.ralledor.android.mytask.AbstractDialog;
import ru.ralledor.android.mytask.Defaults;
import ru.ralledor.android.mytask.DialogNumberPicker;
import ru.ralledor.android.mytask.Dialogs;
import ru.ralledor.android.mytask.InterceptTouchLayout;
import ru.ralledor.android.mytask.JsonHelper;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.UserModel;

/**
 * The constructor is private, so only the classes nested here can extend it.
 */
public abstract class PaymentAdapter 
{
	/**
	 * Layout resource inflated as the row; three subclasses share the same wallet layout.
	 */
	public final int widgetId;
	/**
	 * String resource shown as the input field's hint.
	 */
	public final int stringId;
	/**
	 * Null until inflateView runs.
	 */
	public InterceptTouchLayout widget;
	public RadioButton radio;
	
	private PaymentAdapter(int widgetId, int stringResourceId)
	{
		this.widgetId = widgetId;
		this.stringId = stringResourceId;
	}
	
	/**
	 * Ids come from idx: for idx 2 the row gets 1002 and its radio gets 2, so the two never
	 * collide while idx stays below 1000.
	 */
	public View inflateView(Activity act, ViewGroup container, int idx)
	{
		// The layout's own root is the widget; it is added to container, if one is given, below.
		LayoutInflater inflater = act.getLayoutInflater();
		// Inflating against container with attachToRoot false gives the row the container's layout
		// parameters without adding it yet.
		widget = (InterceptTouchLayout) inflater.inflate(widgetId, container, false);
		widget.setId(idx + 1000); 
		EditText edit = (EditText) widget.findViewById(R.id.edit);
		radio = (RadioButton) widget.findViewById(R.id.radio);
		radio.setId(idx);
		edit.setHint(stringId);
		
		// Runs after widget is assigned and before the row is attached, because subclasses look up
		// their views inside widget.
		parseView(act);
		if (container != null)
			container.addView(widget);
		
		return widget;
	}
	
	public abstract boolean validateInput();
	public abstract boolean saveUserData();
	public abstract void fillData();
	protected abstract void parseView(Activity act);
	public abstract void setChangeListener(final TextWatcher changeDataWatcher);
	public abstract boolean isChanged();
	public abstract JSONObject getRawData();
	public abstract String getDatabaseId();
	public abstract String getData();
	
	/**
	 * Builds new instances on each call, so each caller inflates and holds its own rows.
	 */
	public static PaymentAdapter[] values()
	{
		return new PaymentAdapter[]{
			new WebMoneyPayment()
		};
	}	
	
	public static class WebMoneyPayment extends PaymentAdapter {
		
		private EditText edit;
		
		public WebMoneyPayment()
		{
			super(R.layout.widget_radio_webwallet, R.string.webMoney);
		}

		@Override
		public boolean validateInput() {
			// Only an empty field fails; whitespace alone counts as input.
			return !edit.getText().toString().equals("");
		}

		@Override
		public boolean saveUserData() {
			return false;
		}

		@Override
		protected void parseView(Activity act) {
			edit = (EditText) widget.findViewById(R.id.edit);
		}

		@Override
		public void setChangeListener(final TextWatcher changeDataWatcher) {
			// The watcher fires on every edit, including text set by fillData.
			edit.addTextChangedListener(changeDataWatcher);
		}

		@Override
		public boolean isChanged() {
			// A null stored value makes equals return false, so any text counts as changed.
			String data = Database.getInst().getUser().getPaymentData();
			return !edit.getText().toString().equals(data);
		}

		@Override
		public void fillData() {
			UserModel user = Database.getInst().getUser();
			// Loads the stored payment text into the field; if setChangeListener ran first, this
			// also notifies the watcher.
			edit.setText(user.getPaymentData());
		}

		@Override
		public JSONObject getRawData() {
			JSONObject data = new JSONObject();
			JSONObject fields = new JSONObject();
			// Produces {"type":"wm","fields":{"webmoney":<text>}}; the type value matches
			// getDatabaseId.
			JsonHelper.put(data, "type", "wm");
			JsonHelper.put(fields, "webmoney", getData());
			JsonHelper.put(data, "fields", fields);
			return data;
		}

		@Override
		public String getDatabaseId() {
			return "wm";
		}
		
		@Override
		public String getData(){
			// Returns the raw field text, untrimmed; getRawData sends exactly this.
			return edit.getText().toString();
		}
		
	}
	
	public static class YandexPayment extends PaymentAdapter {

		private EditText edit;
		
		public YandexPayment()
		{
			super(R.layout.widget_radio_webwallet, R.string.yandex);
		}

		@Override
		public boolean validateInput() {
			return !edit.getText().toString().equals("");
		}

		@Override
		public boolean saveUserData() {
			return false;
		}

		@Override
		protected void parseView(Activity act) {
			edit = (EditText) widget.findViewById(R.id.edit);
		}

		@Override
		public void setChangeListener(final TextWatcher changeDataWatcher) {
			
		}

		@Override
		public boolean isChanged() {
			return false;
		}

		@Override
		public JSONObject getRawData() {
			return null;
		}

		@Override
		public String getDatabaseId() {
			return null;
		}

		@Override
		public void fillData() {
			
		}

		@Override
		public String getData() {
			return null;
		}
		
	}
	
	public static class QiwiPayment extends PaymentAdapter {

		private EditText edit;
		
		public QiwiPayment()
		{
			super(R.layout.widget_radio_webwallet, R.string.qiwi);
		}

		@Override
		public boolean validateInput() {
			return !edit.getText().toString().equals("");
		}

		@Override
		public boolean saveUserData() {
			return false;
		}

		@Override
		protected void parseView(Activity act) {
			edit = (EditText) widget.findViewById(R.id.edit);
		}

		@Override
		public void setChangeListener(final TextWatcher changeDataWatcher) {
			
		}

		@Override
		public boolean isChanged() {
			return false;
		}

		@Override
		public JSONObject getRawData() {
			return null;
		}

		@Override
		public String getDatabaseId() {
			return null;
		}

		@Override
		public void fillData() {
			
		}

		@Override
		public String getData() {
			return null;
		}
		
	}
	
	public static class PhonePayment extends PaymentAdapter {

		private EditText edit;
		private Button btnPhoneRegion;
		/**
		 * Starts from the app default and changes only through the picker below; the label shows
		 * it with a plus, e.g. 7 as +7.
		 */
		private int selectedPhoneRegion = Defaults.PHONE_REGION;
		
		public PhonePayment()
		{
			super(R.layout.widget_radio_phone, R.string.mobilePhone);
		}

		@Override
		public boolean validateInput() {
			return !edit.getText().toString().equals("");
		}

		@Override
		public boolean saveUserData() {
			return false;
		}

		@Override
		public void fillData() {
			
		}

		@Override
		protected void parseView(final Activity act) {
			edit = (EditText) widget.findViewById(R.id.edit);
			btnPhoneRegion = (Button) widget.findViewById(R.id.btnPhoneRegion);
			btnPhoneRegion.setText("+" + String.valueOf(selectedPhoneRegion));
			btnPhoneRegion.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The picker result arrives later through the callback, so the button label
					// changes only when the dialog reports a selection.
					Dialogs.showPhoneRegionPicker(act, new AbstractDialog.SelectedDataHandler() {
						@Override
						public void selected(AbstractDialog dialog) {
							DialogNumberPicker d = (DialogNumberPicker) dialog;
							// Reads the picker's first column; the field and the label are updated
							// together so they stay in step.
							selectedPhoneRegion = d.getValue(0);
							btnPhoneRegion.setText("+" + selectedPhoneRegion);
						}
					});
				}
			});
		}

		@Override
		public void setChangeListener(final TextWatcher changeDataWatcher) {
			
		}

		@Override
		public boolean isChanged() {
			return false;
		}

		@Override
		public JSONObject getRawData() {
			return null;
		}

		@Override
		public String getDatabaseId() {
			return null;
		}

		@Override
		public String getData() {
			return null;
		}
	}
	
	public static class BankPayment extends PaymentAdapter {

		private EditText edit;
		private EditText cardDate;
		
		public BankPayment()
		{
			super(R.layout.widget_radio_bank, R.string.bankCardNumber);
		}

		@Override
		public boolean validateInput() {
			return !edit.getText().toString().equals("");
		}

		@Override
		public boolean saveUserData() {
			return false;
		}

		@Override
		public void fillData() {
			
		}

		@Override
		protected void parseView(final Activity act) {
			// Second input of the bank layout; validateInput checks only edit, not this field.
			cardDate = (EditText) widget.findViewById(R.id.editBankCardDate);
			
			edit = (EditText) widget.findViewById(R.id.edit);
		}

		@Override
		public void setChangeListener(final TextWatcher changeDataWatcher) {
			
		}

		@Override
		public boolean isChanged() {
			return false;
		}

		@Override
		public JSONObject getRawData() {
			return null;
		}

		@Override
		public String getDatabaseId() {
			return null;
		}

		@Override
		public String getData() {
			return null;
		}
	}
}
