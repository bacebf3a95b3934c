package com.lanrinex.sgzclient.sp.MNM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrinex.sgzclient.MainActivity;

/** 点击推送通知后打开: 把游戏带到前台(通知的附加数据一并带上), 然后关闭自己. */
public class PushActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
