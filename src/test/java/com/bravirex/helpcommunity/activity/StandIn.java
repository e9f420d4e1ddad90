package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.JsonClient;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.util.Md5;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ApiServer;

/** Test support for the screens' tests: the API stand-in, its users, waiting for answers. */
public final class StandIn {
	/**
	 * Seeded from the clock so numbers differ between runs against the same server, where a number
	 * can be registered only once. For example, 4821 gives "13700004822" next.
	 */
	private static int telSeq = (int) (System.nanoTime() % 100000);

	/** One answer of a direct ApiClent call (it calls back on its own thread). */
	public static class Answer implements ApiClent.ClientCallback, ApiClent.ClientCallbackWithMark {
		/**
		 * Any of the six callbacks releases the latch. Only onSuccess stores data, so after a
		 * failure or error data() returns null.
		 */
		private final CountDownLatch done = new CountDownLatch(1);
		private JSONArray data;

		public void onSuccess(String method, JSONArray dataArray) { data = dataArray; done.countDown(); }
		public void onFailure(String method, String responseString) { done.countDown(); }
		public void onError(String method, Exception ex) { done.countDown(); }
		public void onSuccess(String method, Bundle mark, JSONArray dataArray) { onSuccess(method, dataArray); }
		public void onFailure(String method, Bundle mark, String responseString) { done.countDown(); }
		public void onError(String method, Bundle mark, Exception ex) { done.countDown(); }

		public JSONArray data() throws Exception {
			// Fails the test if no callback arrives within 10 s.
			assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
			return data;
		}

		public <T> T model(int i, Class<T> type) throws Exception {
			// Parses row i of the answer into type.
			return GsonObject.fromJsonStr(ApiClent.replaceArrayJsonStr(data().getString(i)), type);
		}

		public UpdateResModel res() throws Exception {
			return model(0, UpdateResModel.class);
		}
	}

	/** A new phone number. */
	public static String tel() {
		return "137" + String.format("%08d", ++telSeq);
	}

	/** A finger drag on the view from fromY down or up to toY (a pull-to-refresh list reloads or loads more). */
	public static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP share the down time t and come 50 ms apart, at x = 5.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, toY, 0));
	}

	/** Starts the stand-in and registers a user with this phone number (password "pw"); returns the id. */
	public static int register(String tel) throws Exception {
		ApiServer.ensureStarted();
		Answer reg = new Answer();
		// The password is sent as the MD5 of "pw". The e-mail is built from the phone number so it
		// is unique too.
		ApiClent.userRegister(PostParams.userRegisterPosts(0, tel, Md5.EncoderByMd5("pw"), "s" + tel + "@helpserver", "xp"), reg);
		return reg.res().extras.id;
	}

	/** Starts the stand-in, registers a user and logs the app in as that user at a position. */
	public static int logIn(String name) throws Exception {
		int id = register(tel());
		UserModel me = new UserModel();
		me.name = name;
		Answer saved = new Answer();
		// The name is saved on the server first, so the server's user info and gc.me agree.
		ApiClent.saveUserInfo(PostParams.saveUserInfoPosts(id, me), saved);
		saved.res();
		GlobalValue gc = GlobalValue.getInstance();
		gc.userId = id;
		gc.me = me;
		gc.me.id = id;
		PositionModel here = new PositionModel();
		here.text = "梧桐苑";
		here.lat = 31.2344;
		here.lng = 121.4767;
		here.isUse = 1;
		// The user ends up with exactly one position, marked in use.
		gc.userPositions.clear();
		gc.userPositions.add(here);
		return id;
	}

	/**
	 * Runs the main looper until cond holds: the screens' answers come back through runOnUiThread.
	 * Then runs it once more, for what an answer posted just before the state cond sees (a toast
	 * shown before finish()).
	 */
	public static void until(Callable<Boolean> cond) throws Exception {
		// 10 s budget. Each round sleeps 20 ms so the network thread can answer, then runs the
		// looper to deliver its runOnUiThread.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Runs meanwhile while the app's API calls go to url, then puts the API setting back; returns what meanwhile returns. */
	public static <T> T apiAt(String url, Callable<T> meanwhile) throws Exception {
		// Restored in finally, even when meanwhile throws, so later calls reach the usual API
		// again.
		String api = ApiConfig.API_URL;
		ApiConfig.API_URL = url;
		try {
			return meanwhile.call();
		} finally {
			ApiConfig.API_URL = api;
		}
	}

	/** The API setting's address on port 1 of its host, where nothing listens. */
	public static String nowhere() {
		return ApiConfig.API_URL.replaceFirst(":\\d+/", ":1/");
	}

	/** The stand-in's place search, which answers a JSON object where the API answers a list. */
	public static String notAList() {
		return ApiConfig.API_URL.replace("/server/server.php", "/place/v2/search");
	}

	/** Waits, without running the main looper, until none of the app's API calls is running (JsonClient's threads). */
	public static void callsDone() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// A JsonClient thread is recognised by being an instance of a class nested in JsonClient.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getEnclosingClass() == JsonClient.class)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Answers that come late: the API calls the app makes while meanwhile runs wait at a gate in front
	 * of the stand-in, which then answers them (or fails them with HTTP 500). Returns what the app's
	 * API threads threw once all are done and the main looper has run.
	 */
	public static List<Throwable> lateAnswers(boolean fail, Callable<?> meanwhile) throws Exception {
		final String to = ApiConfig.API_URL;
		final CountDownLatch open = new CountDownLatch(1);
		// Port 0 lets the system pick a free port on the API's host.
		HttpServer gate = HttpServer.create(new InetSocketAddress(new URL(to).getHost(), 0), 0);
		gate.createContext("/", ex -> {
			// The body is read in full before waiting, so the request is received while the answer
			// is held back.
			byte[] body = ex.getRequestBody().readAllBytes(), answer = new byte[0];
			try {
				open.await();
			} catch (InterruptedException e) {
			}
			// Forwards the held request to the real API address unchanged and keeps its answer.
			if (!fail) {
				HttpURLConnection c = (HttpURLConnection) new URL(to).openConnection();
				c.setDoOutput(true);
				c.getOutputStream().write(body);
				answer = c.getInputStream().readAllBytes();
			}
			// -1 tells HttpExchange there is no body, which is the case for a 500 answer.
			ex.sendResponseHeaders(fail ? 500 : 200, answer.length == 0 ? -1 : answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		// Daemon threads, so a handler still waiting cannot keep the JVM alive.
		gate.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "late-answers");
			t.setDaemon(true);
			return t;
		}));
		gate.start();
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Collects what the app's API threads throw while late answers arrive. The earlier handler
		// is put back afterwards.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			// Same address as the API but with the gate's port, so every call made meanwhile waits
			// at the gate.
			apiAt(to.replaceFirst(":\\d+/", ":" + gate.getAddress().getPort() + "/"), meanwhile);
		} finally {
			// The gate opens only after meanwhile has returned, so each of its calls is answered
			// after the screens have moved on.
			open.countDown();
			// Waits for the calls before putting the handler back, so throws during the late
			// answers are still caught.
			callsDone();
			Thread.setDefaultUncaughtExceptionHandler(was);
			gate.stop(0);
		}
		// Runs what the late answers posted to the main thread.
		ShadowLooper.idleMainLooper();
		return thrown;
	}
}
