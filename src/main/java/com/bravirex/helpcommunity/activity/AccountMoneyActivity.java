/*
 * Account screen with three rows that open the income, deposit/withdraw and withdraw-records
 * screens. Leaving through navigation button 0 or the back key returns result code ACCOUNT_MONEY
 * to the caller. onCreate fetches the GlobalValue singleton before super.onCreate, loads the
 * layout, takes the shared current user from gc.me, and then init wires the listeners.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

public class AccountMoneyActivity extends NoTitleBarActivity {

	/**
	 * Result code sent back on both exit paths, so a caller that used startActivityForResult can
	 * tell that this screen closed.
	 */
	private static final int ACCOUNT_MONEY = 1;
	private GlobalValue gc;
	private TextView tvMoney;

	private RelativeLayout rlMoneyIO;
	private RelativeLayout rlWithdrawDeposit;
	private RelativeLayout rlWithdrawRecords;

	private Context context;

	/**
	 * The placeholder instance is replaced in onCreate by the shared gc.me object.
	 */
	private UserModel me = new UserModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		me = gc.me;
		// Kept so the anonymous listeners in init can build explicit intents.
		context = this;
		init();
	}

	private void init() {
		// These lookups need setContentView to have run; an id missing from the layout gives null
		// and a crash at setOnClickListener.
		rlMoneyIO = (RelativeLayout) findViewById(R.id.rl_money_IO);
		rlWithdrawDeposit = (RelativeLayout) findViewById(R.id.rl_withdraw_deposit);
		rlWithdrawRecords = (RelativeLayout) findViewById(R.id.rl_withdraw_Records);

		// 返回按钮
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					// The result is set before finish(), which hands it to the caller.
					Intent i = new Intent();
					setResult(ACCOUNT_MONEY, i);
					finish();
				}

			}
		});

		// 收支明细
		rlMoneyIO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, IncomeActivity.class);
				startActivity(i);
			}
		});

		// 充值提现
		rlWithdrawDeposit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, WithdrawDepositActivity.class);
				startActivity(i);
			}
		});

		// 提现记录
		rlWithdrawRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, WithdrawRecordsActivity.class);
				startActivity(i);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// The result is set first: super.onBackPressed finishes, which hands it to the caller.
		Intent i = new Intent();
		setResult(ACCOUNT_MONEY, i);
		super.onBackPressed();
		finish();
	}
}
