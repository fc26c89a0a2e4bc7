/*
 * Hosts a feedback fragment from the umeng library on a screen with a title bar and a back button
 * that finishes the activity. On a fresh start it builds the fragment from the intent's
 * conversation_id extra. After recreation it picks up the fragment the fragment manager restored,
 * so mFeedbackFragment refers to the instance on screen.
 */
package com.fenrivio.liuliang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.umeng.fb.fragment.FeedbackFragment;

public class FeedBackFragment extends FragmentActivity {

	private FeedbackFragment mFeedbackFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_feedback);
		
		
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText(getResources().getString(R.string.title_activity_feedback));
		
		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.linear_back);
		rl_back.setVisibility(View.VISIBLE);
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackFragment.this.finish();
			}
		});

		// Only a fresh start adds the fragment. After recreation the manager has already restored
		// it into the container, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			String conversation_id = getIntent().getStringExtra(
					"conversation_id");
			mFeedbackFragment = FeedbackFragment.newInstance(conversation_id);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, mFeedbackFragment).commit();
		} else {
			mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent that reaches this running screen refreshes the existing fragment rather
		// than creating another one.
		mFeedbackFragment.refresh();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
