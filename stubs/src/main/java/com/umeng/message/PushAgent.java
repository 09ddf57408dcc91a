// Stand-in for the Umeng push service: a local device token, and messages handed to deliver()/click() reach the app's handlers.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String registrationId = "";
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler clickHandler;
	private boolean enabled = true;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	public void onAppStart() {
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void register(final IUmengRegisterCallback callback) {
		if (registrationId.length() == 0) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
		if (callback != null) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(registrationId);
				}
			});
		}
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	/** Push on: messages reach the handler again. */
	public void enable() {
		enabled = true;
	}

	/** Push off: the channel drops messages. */
	public void disable() {
		enabled = false;
	}

	/** Hands a pushed message to the registered handler, as the push channel would (unless push is off). */
	public void deliver(final UMessage msg) {
		if (messageHandler == null || !enabled) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
					messageHandler.dealWithCustomMessage(context, msg);
				} else {
					messageHandler.dealWithNotificationMessage(context, msg);
				}
			}
		});
	}

	/** Acts as if the user tapped the notification of this message. */
	public void click(final UMessage msg) {
		if (clickHandler == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				clickHandler.dealWithCustomAction(context, msg);
			}
		});
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}
}
