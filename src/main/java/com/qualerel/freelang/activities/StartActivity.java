package com.qualerel.freelang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.qualerel.freelang.R;
import com.qualerel.freelang.fragments.FragDictionaryList;
import com.qualerel.freelang.utilities.ConfigFreelang;

/**
 * The start screen: the dictionary list, with language settings, help and copyright in its menu.
 * Those screens get the start flag, so their Back and Up come back here.
 */
public class StartActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.start_container, FragDictionaryList.getInstance()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.start, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> next;
		switch (item.getItemId()) {
		case R.id.action_language_settings:
			next = LanguageSettingsActivity.class;
			break;
		case R.id.action_help:
			next = HelpActivity.class;
			break;
		case R.id.action_copyright:
			next = CopyRightActivity.class;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		Intent intent = new Intent(this, next);
		Bundle bundle = new Bundle();
		bundle.putInt("ParentActivityFlag", ConfigFreelang.PARENT_ACTIVITY_START);
		intent.putExtras(bundle);
		startActivity(intent);
		// The child screen starts a new start screen when it is left.
		finish();
		return true;
	}
}
