package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

public class PushTest extends AppTestBase {

	@Test
	public void explore() throws Exception {
		launch();
		waitForPage(LoginFragment.class);
		((EditText) find(R.id.account)).setText("doc01");
		((EditText) find(R.id.password)).setText("123456");
		find(R.id.submit).performClick();
		waitForPage(HomeFragment.class);
		final Application app = RuntimeEnvironment.getApplication();
		waitFor("registered", new Callable<Boolean>() {
			public Boolean call() {
				return "doc01".equals(app.getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString("account", null));
			}
		});
		server.patientSays(12, "hello doctor");
		push(0, 12, "new message");
		for (int i = 0; i < 100; i++) waitFor("x", new Callable<Boolean>() { public Boolean call() { return true; } });
		Thread.sleep(2000);
		waitFor("x", new Callable<Boolean>() { public Boolean call() { return true; } });
		System.out.println("CURRENT " + current() + " " + ((HomeFragment) current()).getCurrentFragment());
	}

	private void push(int type, int uid, String content) throws Exception {
		Intent i = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		i.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		i.putExtra("title", "title");
		i.putExtra("content", content);
		i.putExtra("custom_content", new JSONObject().put("type", type).put("u_id", uid).toString());
		RuntimeEnvironment.getApplication().sendBroadcast(i);
	}
}
