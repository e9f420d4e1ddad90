/*
 * Lets the user edit a nickname, prefilled from the name extra, and returns it to the caller when
 * the confirm button is pressed.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

public class SetNameActivity extends NoTitleBarActivity {

	/**
	 * 0 is also the value of Activity.RESULT_CANCELED; only a save attaches personName, so a
	 * caller can tell a save from a plain close by that extra.
	 */
	private static final int PERSON_NAME = 0;
	EditText etName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_name);
		
		etName = (EditText) findViewById(R.id.et_name);
		etName.setText(getIntent().getStringExtra("name"));
		
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					SetNameActivity.this.finish();
				} else if (which == 2) {
					// A blank field is refused with a toast; a name of only spaces is not empty
					// and is accepted.
					if (etName.getText().toString().equals("")) {
						Toast.makeText(SetNameActivity.this, "请先填写昵称", Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("personName", etName.getText().toString());
						setResult(PERSON_NAME, intent);
						SetNameActivity.this.finish();
					}
				}
			}
		});
	}

}
