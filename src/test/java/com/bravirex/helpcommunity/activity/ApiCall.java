package com.bravirex.helpcommunity.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.UpdateResModel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;

/** Test helpers: wait for an asynchronous answer of the app's ApiClent; register a user through it. */
class ApiCall implements ApiClent.ClientCallback {
	private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

	public void onSuccess(String method, JSONArray data) {
		answers.add(data);
	}

	public void onFailure(String method, String message) {
		answers.add(message);
	}

	public void onError(String method, Exception e) {
		answers.add(e);
	}

	JSONArray answer() throws Exception {
		Object a = answers.poll(10, TimeUnit.SECONDS);
		if (!(a instanceof JSONArray))
			throw new AssertionError("no answer: " + a);
		return (JSONArray) a;
	}

	/** A new user with this phone number and password hash; returns the id. */
	static int register(String tel) throws Exception {
		ApiCall c = new ApiCall();
		ApiClent.userRegister(PostParams.userRegisterPosts(0, tel, "0123456789abcdef", "u" + tel + "@helpserver", "x"), c);
		UpdateResModel r = GsonObject.fromJsonStr(c.answer().getString(0), UpdateResModel.class);
		if (r.res != 0)
			throw new AssertionError("register refused");
		return r.extras.id;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static void until(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
