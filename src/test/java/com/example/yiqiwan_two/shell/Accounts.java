/*
 * Static helpers that create stub-server users and guides through the app's own ClientModel, used
 * to prepare state before a test drives the screens. register() returns {token, id}. logIn()
 * registers the user and also stores it as the current user, and createGuide() relies on that
 * stored user.
 */
package com.example.yiqiwan_two.shell;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.params.CreateGongLuoParams;
import com.example.yiqiwan_two.client.params.LoginParams;
import com.example.yiqiwan_two.client.result.LoginResult;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.util.Sp;

import org.robolectric.RuntimeEnvironment;

/** Users made on the stub server through the app's own ClientModel. */
final class Accounts {
	private Accounts() {
	}

	static TheApplication app() {
		return (TheApplication) RuntimeEnvironment.getApplication();
	}

	/** Registers the user; returns {token, id}. */
	static String[] register(String email, String pass) throws Exception {
		LoginParams p = new LoginParams(app());
		p.setUserName(email);
		p.setPassword(pass);
		LoginResult r = app().getClientModel().register(p);
		return new String[] {r.getUserToken(), r.getId()};
	}

	/** Registers the user and stores it as the logged-in one, as LoginActivity does. */
	static String[] logIn(String email) throws Exception {
		String[] u = register(email, "pw");
		// Saves the token and then the user id; this is the pair the app reads as being logged in.
		LoginModle.saveUserToken(u[0]);
		Sp.putUserId(u[1]);
		return u;
	}

	/** Creates a guide as the logged-in user; returns its id. */
	static String createGuide(String name, String preface) throws Exception {
		CreateGongLuoParams create = new CreateGongLuoParams(app());
		create.setName(name);
		create.setPreface(preface);
		// The guide id is read from the first item of the create result.
		return app().getClientModel().createGongLuo(create).getItems().get(0).getGongluo_id();
	}
}
