/*
 * Optional payment step of registration. Next sends the selected payment's raw data through
 * REST.inst.updateProfile, and its success callback copies the selection's database id and data
 * into the local user before moving on. Skip, or Next with nothing selected, goes straight to the
 * tasks screen through nextActivity, which also calls clearTasksHistoryBroadcast.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

import ru.ralledor.android.mytask.activites.tasks.ActivityTasks;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.UserModel;
import ru.ralledor.android.mytask.enums.PaymentAdapter;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

public class ActivityRegStep3 extends ActivityBase
{
	private PaymentSelector paymentSelector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reg_3);

		Button btnNext = (Button)findViewById(R.id.btnNext);
		Button btnSkip = (Button)findViewById(R.id.btnSkip);

		paymentSelector = new PaymentSelector(this);

		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				validateAndProceed();
			}
		});

		btnSkip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				nextActivity();
			}
		});
	}

	private void nextActivity()
	{
		Intent intent = new Intent(this, ActivityTasks.class);
		startActivity(intent);
		clearTasksHistoryBroadcast();
	}

	private void validateAndProceed()
	{
		// With no payment selected, Next behaves like Skip and sends no request.
		if (paymentSelector.isSelected())
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The server gets the selector's raw data under "payments", while the local user
			// stores the selected adapter's database id and data.
			params.put("payments", paymentSelector.getRawData());
			REST.inst.updateProfile(this, new ResponseHandler(this)
			{
				@Override
				public void success(Object response)
				{
					if (response != null)
						return;

					UserModel user = Database.getInst(ActivityRegStep3.this).getUser();
					PaymentAdapter selected = paymentSelector.getSelected();
					user.setPaymentId(selected.getDatabaseId());
					user.setPaymentData(selected.getData());

					nextActivity();
				}
			}, true, params);
		} else
			nextActivity();
	}
}
