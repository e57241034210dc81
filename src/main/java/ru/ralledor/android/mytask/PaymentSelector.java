/*
 * Presents every PaymentAdapter as a row with a radio button in one container and keeps at most
 * one of them selected. Touches on a row arrive through intercepted, which moves the check mark
 * and the selection, while fillData restores the selection saved on the user. validate, getRawData
 * and isChanged then delegate to the adapters. Because the adapters are enum constants, their
 * widget and radio fields are shared by every selector instance. The constructor must run before
 * any other method.
 */
package ru.ralledor.android.mytask;

import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import org.json.JSONObject;

import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.UserModel;
import ru.ralledor.android.mytask.enums.PaymentAdapter;

public class PaymentSelector implements InterceptTouchLayout.InterceptHandler {

    private PaymentAdapter selectedPayment;
    private PaymentAdapter[] paymentAdapters;

    /**
     * Inflates each adapter's view and adds a separator between neighbours but not after the last
     * one, so three adapters give two separators. The bank card date field is set up here as well.
     */
    public PaymentSelector(FragmentActivity act) {
        ViewGroup containerPayments = (ViewGroup) act.findViewById(R.id.containerPayTypes);
        paymentAdapters = PaymentAdapter.values();
        for (int i = 0; i < paymentAdapters.length; i++) {
            PaymentAdapter type = paymentAdapters[i];
            type.inflateView(act, null, i);
            containerPayments.addView(type.widget);
            type.widget.setInterceptHandler(this);
            if (i != paymentAdapters.length - 1) {
                containerPayments.addView(
                        act.getLayoutInflater().inflate(R.layout.separator_long, null));
            }
        }
        Snippets.bankCardDate((EditText) act.findViewById(R.id.editBankCardDate), act);
    }

    /**
     * Clears every radio first, then checks the one whose widget is the same object as the touched
     * layout, so repeated taps on one row are harmless.
     */
    @Override
    public void intercepted(InterceptTouchLayout interceptTouchLayout) {
        for (PaymentAdapter paymentAdapter : paymentAdapters) {
            paymentAdapter.radio.setChecked(false);
        }
        for (PaymentAdapter paymentView : paymentAdapters) {
            InterceptTouchLayout currentWidget = paymentView.widget;
            RadioButton currentRadio = paymentView.radio;
            if (currentWidget == interceptTouchLayout) {
                currentRadio.setChecked(true);
                selectedPayment = paymentView;
            }
        }
    }

    /**
     * Selects the adapter whose database id equals the stored payment id and loads its saved
     * fields. A null id leaves the current state untouched.
     */
    public void fillData() {
        UserModel u = Database.getInst().getUser();
        String selectedPaymentId = u.getPaymentId();
        if (selectedPaymentId != null) {
            for (int i = 0; i < paymentAdapters.length; i++) {
                PaymentAdapter paymentAdapter = paymentAdapters[i];
                if (selectedPaymentId.equals(paymentAdapter.getDatabaseId())) {
                    selectedPayment = paymentAdapter;
                    selectedPayment.fillData();
                    selectedPayment.radio.setChecked(true);
                }
            }
        }
    }

    /**
     * With nothing selected, validation passes.
     */
    public boolean validate() {
        if (selectedPayment != null) {
            return selectedPayment.validateInput();
        }
        return true;
    }

    public void addTextChangedListener(TextWatcher changeDataWatcher) {
        for(PaymentAdapter paymentAdapter : paymentAdapters){
            paymentAdapter.setChangeListener(changeDataWatcher);
        }

    }

    public boolean isChanged() {
        boolean result = false;
        for (PaymentAdapter paymentAdapter : paymentAdapters) {
            if (paymentAdapter.isChanged()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Requires a selection, so check isSelected first: selectedPayment stays null until a row is
     * tapped or fillData finds a match.
     */
    public JSONObject getRawData(){
        return selectedPayment.getRawData();
    }

    public boolean isSelected(){
        return selectedPayment != null;
    }

    public PaymentAdapter getSelected(){
        return selectedPayment;
    }
}
