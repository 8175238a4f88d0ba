package com.torletix.bbc_nepali_fm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the start: the backend stand-in served on loopback, starting
 * the activities that the app asks for, and reading what the lists show.
 */
class Host {

	static final File BACKEND = new File("stubs/backend");

	/** Serves stubs/backend on a free loopback port and points Utils.backendUrl at it. */
	static HttpServer serveBackend() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(BACKEND, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Utils.backendUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/stations.json";
		return server;
	}

	static String stationJson() throws IOException {
		return new String(Files.readAllBytes(new File(BACKEND, "stations.json").toPath()), "UTF-8");
	}

	/** Runs the main looper until done holds, while the app's background threads work. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent
				.getComponent().getClassName()), intent).setup().get();
	}

	/** The fragment that shows the given pager page, or null. */
	static Fragment page(HomeActivity home, int page) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f != null && f.isAdded() && f.getArguments() != null
					&& f.getArguments().getInt("object", -1) == page)
				return f;
		return null;
	}

	/** Each row's texts, joined by " | ", as the list's adapter binds them. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.add(texts(((ViewGroup) view).getChildAt(i)));
		texts.removeAll(Collections.singleton(""));
		return String.join(" | ", texts);
	}

	static String text(Activity activity, int id) {
		return texts(activity.findViewById(id));
	}
}
