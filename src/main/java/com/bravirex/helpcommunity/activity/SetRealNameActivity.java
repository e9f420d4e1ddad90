package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

/**
 * Screen for entering a real name and an account, with an account-type spinner.
 */
public class SetRealNameActivity extends NoTitleBarActivity {

	Context context;
	EditText edtName;
	EditText edtAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_realname);

		context = this;

		edtName = (EditText) findViewById(R.id.realname_username_input);
		edtAccount = (EditText) findViewById(R.id.realname_account_input);

		Spinner sp = (Spinner) findViewById(R.id.realname_account_category);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}
	
	public void CommitData(){
		
	}
	
	/**
	 * Builds the name and account from the inputs, with an empty string when a field is blank.
	 */
	public boolean isDataReady(){
		
		String accountname = "";
		String accountnuber = "";
		
		if (edtName.getText().length() == 0){
			accountname = "";
		}
		else {
			accountname = edtName.getText().toString();
		}
		
		if (edtAccount.getText().length() == 0){
			accountnuber = "";
		}
		else {
			accountnuber = edtAccount.getText().toString();
		}
		
		// This compares references, not contents; only the literal assigned on the empty branch
		// matches it. Both paths return true.
		if (accountname == ""){
			Toast.makeText(context, "请输入您的姓名", Toast.LENGTH_SHORT).show();
			return true;
		}
		
		return true;
	}

	public void onRealNameBack(View v) {
		this.finish();
	}

	public void onRealNameHelp(View v) {
		Intent intent = new Intent(context, RealNameHelpActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Opens the next step directly, without calling isDataReady or CommitData.
	 */
	public void onCommit(View v){
		Intent intent = new Intent(context, RealNameState1Activity.class);
		startActivity(intent);
	}

}
