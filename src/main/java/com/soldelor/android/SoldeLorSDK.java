/*
 * Keeps one chat client per process that registers the user over HTTP, holds a TCP socket to the
 * chat server and mirrors conversations into SQLite through ChatDbConnector. init saves
 * preferences and registers a connectivity receiver. It then either registers in a background task
 * or, if already verified, connects the socket and starts the media consumer. The server's URLs,
 * socket address and token live in the "USER_PREFS" SharedPreferences that the static getters
 * read. Socket bytes are decoded, split into frames and dispatched by dtc into database writes,
 * broadcasts and CallBackCenter notifications. Unsent text and media are retried each time the
 * socket connects.
 */
package com.soldelor.android;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.soldelor.sdk.db.ChatDbConnector;
import com.soldelor.sdk.mediaqueue.Initiator;
import com.soldelor.sdk.mediaqueue.MultiMediaMsgConsumer;
import com.soldelor.sdk.pojo.Biz;
import com.soldelor.sdk.pojo.Chat;
import com.soldelor.sdk.pojo.ChatInitiate;
import com.soldelor.sdk.pojo.ConversationItem;
import com.soldelor.sdk.pojo.ConversationVO;
import com.soldelor.sdk.pojo.Data;
import com.soldelor.sdk.pojo.DeleteChat;
import com.soldelor.sdk.pojo.Errors;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.soldelor.sdk.pojo.Media;
import com.soldelor.sdk.pojo.MediaData;
import com.soldelor.sdk.pojo.MessageData;
import com.soldelor.sdk.pojo.MessagePostResponse;
import com.soldelor.sdk.pojo.Messages;
import com.soldelor.sdk.pojo.MyMessage;
import com.soldelor.sdk.pojo.Product;
import com.soldelor.sdk.pojo.Receiver;
import com.soldelor.sdk.pojo.RegisterUser;
import com.soldelor.sdk.pojo.Representative;
import com.soldelor.sdk.pojo.SdkUser;
import com.soldelor.sdk.pojo.Sender;
import com.soldelor.sdk.pojo.ServerResponse;
import com.soldelor.sdk.tcpconnection.TcpConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * Acts as the TcpConnection delegate, so connect, close and receive events on the socket come back
 * to this singleton.
 */
public class SoldeLorSDK implements TcpConnection.TcpConnectionDelegate {

	/**
	 * Sent as cmType for plain text ("2-1") messages; chat_pi is used for every other type, and
	 * chatCtype is sent as cType on text, media and delete requests.
	 */
	public static final String chat = "chatp2pt";
	public static final String chatCtype = "chatp2p";
	public static final String chat_pi = "chatp2ppi";

	/**
	 * volatile so the unlocked first read in getInstance sees a fully constructed object published
	 * by another thread.
	 */
	private volatile static SoldeLorSDK Instance = null;
	/**
	 * Static and overwritten by both the constructor and init, so every static getter reads
	 * whatever context was set last; when it is null the getters fall back to "", 0 or false.
	 */
	public static Context applicationContext;
	/**
	 * Despite the name, this decodes UTF-8; one decoder is reused for every received buffer.
	 */
	private CharsetDecoder asciiDecoder;
	ChatDbConnector dbConnector;
	SharedPreferences sharedPreference;
	BroadcastReceiver connectivityStateReceiver;

	boolean pending;
	TcpConnection connection;
	/**
	 * Holds the pieces of a frame that arrived split across socket reads, until the joined text
	 * parses as MessageData.
	 */
	StringBuilder unterminatedMsg = new StringBuilder();
	/**
	 * Main-looper handler created in init; nothing in this class posts to it.
	 */
	public static volatile Handler applicationHandler;

	/**
	 * Filled from the database's unsent rows by sendQueuedMessages, which replaces the whole
	 * queue. sendMessage also appends messages whose post failed.
	 */
	Queue<MyMessage> messageQueue = new ConcurrentLinkedQueue<MyMessage>();
	/**
	 * Filled from the database's unsent media by sendQueuedMediaMessages, which replaces the whole
	 * queue.
	 */
	Queue<MediaData> mediaQueue = new ConcurrentLinkedQueue<MediaData>();

	Initiator initiator;
	MultiMediaMsgConsumer consumer;

	/*
	 * Constructor
	 */

	private SoldeLorSDK(Context context) {
		// Created once per instance; getInstance builds only one instance, so one decoder serves
		// the whole process.
		asciiDecoder = Charset.forName("UTF-8").newDecoder();
		applicationContext = context;
	}
	
	public void saveDatabase() {
		Utilities.saveDatabase();
	}

	/*
	 * Initiate singleton object
	 */
	public static SoldeLorSDK getInstance(Context context) {
		// Double-checked locking: read the volatile field once without a lock, then check again
		// under the class lock so two racing threads cannot both construct. Once the instance
		// exists, the context passed to later calls is ignored.
		SoldeLorSDK localInstance = Instance;
		if (localInstance == null) {
			synchronized (SoldeLorSDK.class) {
				localInstance = Instance;
				if (localInstance == null) {
					Instance = localInstance = new SoldeLorSDK(context);
				}
			}
		}
		return localInstance;
	}

	/*
	 * Initiate signIn process
	 * 
	 * @pParam Context context(application context of the app)
	 * 
	 * @pParam String consumerId
	 * 
	 * @pParam String hbId, Soldelor Id(unique Id you want to pass to us)
	 * 
	 * @pParam String firstName
	 * 
	 * @pParam String lastName
	 * 
	 * @pParam String userImage, Image url of the consumer
	 * 
	 * @pParam String userEmail, email of the consumer
	 */
	public void init(Context context, String consumerId, String hbId,
			String firstName, String lastName, String userImage,
			String userEmail) {
		// Becomes true when an already verified user arrives with a different hbId, or with none
		// stored. The registration task then drops all tables and breaks the old socket before
		// reconnecting.
		boolean needToReconnect = false;
		applicationContext = context;
		sharedPreference = applicationContext.getSharedPreferences(
				"USER_PREFS", 0);
		dbConnector = new ChatDbConnector(applicationContext);
		String deviceId = Settings.Secure.getString(
				applicationContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Handler bound to the main thread of the given context; built before any branch so it
		// exists whether or not registration is needed.
		applicationHandler = new Handler(applicationContext.getMainLooper());
		if (hbId != null && hbId.trim().length() > 0) {
			// For a verified user, the stored lastHbid is compared and verification is cleared,
			// which forces the registration path below. Example: stored "h1" and passed "h2" gives
			// needToReconnect true and isVerified false, so registerInBackground runs with
			// isReconnect true.
			if (getIsVerified()) {
				if (Constants.DEBUG_VERSION)
					Log.d(getClass().getName(), "condition for reconnect=== "
							+ getIsVerified());
				String hbid = sharedPreference.getString("lastHbid", null);
				if (hbid != null) {
					if (!hbid.equals(hbId)) {
						needToReconnect = true;

					}
				} else {
					needToReconnect = true;

				}
				// commit() writes synchronously, so the new hbId is stored before the registration
				// task starts.
				sharedPreference.edit().putString("lastHbid", hbId).commit();
				setIsVerified(false);
			}
			if (userEmail == null || userEmail.equalsIgnoreCase(" ")
					|| userEmail.length() < 0) {
				userEmail = consumerId + "@" + hbId + ".com";
			}

		} else {
			if (userEmail == null || userEmail.equalsIgnoreCase(" ")
					|| userEmail.length() < 0) {
				userEmail = deviceId + "@" + consumerId + ".com";
			}
		}

		// Reconnects only after verification whenever connectivity reports connected. An existing
		// connection is first marked suspended so connect() starts over, and one is created if
		// none exists. Disconnect events are only logged.
		connectivityStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo info = (NetworkInfo) intent
						.getParcelableExtra("networkInfo");
				Log.i("connection", "connectivityStateReceiver onReceive()");
				if (info != null) {
					if (info.isConnected()) {
						Log.i("connection", "Connected");
						if (getIsVerified()) {
							if (connection != null) {
								connection.connectionState = TcpConnection.TcpConnectionState.TcpConnectionStageSuspended;
							}
							if (connection == null) {
								connection = new TcpConnection(0);
								connection.delegate = SoldeLorSDK.this;
							}
							connection.connect();
						}
					} else {
						Log.i("connection",
								"Something else is wrong: " + info.getReason());

					}
				}

			}

		};
		// Registered on every init call; registerReceiver() registers this same receiver object
		// again and unregisterReceiver() removes it.
		applicationContext.registerReceiver(connectivityStateReceiver,
				new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		if (Constants.DEBUG_VERSION)
			Log.d(getClass().getName(), "verified or not=========  "
					+ getIsVerified());
		// An empty or null consumerId stops setup here: no registration and no socket, only a
		// 50009 notification.
		if (consumerId != null && consumerId.length() > 0) {
			// Builds the registration JSON with osType "2" and the app version from
			// Utilities.getAppVersion; the upload runs off the main thread in
			// registerInBackground.
			if (!getIsVerified()) {
				applicationHandler = new Handler(
						applicationContext.getMainLooper());
				RegisterUser registerUser = new RegisterUser();
				registerUser.setDeviceId(deviceId);
				registerUser.setfName(firstName);
				registerUser.setlName(lastName);
				registerUser.setOsType("2");
				registerUser.setVendorKey(consumerId);
				registerUser.setEmail(userEmail);
				registerUser.setHbId(hbId);
				registerUser.setuImage(userImage);
				registerUser.setVersion(String.valueOf(Utilities
						.getAppVersion(context)));
				String json = GsonContextLoader.getGsonContext().toJson(
						registerUser);
				final String userJson = json;
				final boolean isReconnect = needToReconnect;
				registerInBackground(userJson, isReconnect);
			} else {
				// Already verified: reuse or create the connection and connect, then start a
				// MultiMediaMsgConsumer on Initiator's shared queue so pending media gets
				// processed.
				if (Constants.DEBUG_VERSION)
					Log.d(getClass().getName(), "connection=========  "
							+ connection);
				if (connection == null) {
					connection = new TcpConnection(0);
					connection.delegate = this;
				}
				connection.connect();
				initiator = Initiator.getInstance();
				if (Constants.DEBUG_VERSION)
					Log.d(getClass().getName(), "queue size-========>> "
							+ Initiator.getQueue().size());
				consumer = new MultiMediaMsgConsumer(Initiator.getQueue(),
						applicationContext);
				consumer.start();
			}
		} else {
			CallBackCenter.getInstance().postNotificationName(
					50009,
					"vendor id is not proper!!!");
		}
	}

	/**
	 * Relies on the receiver created in init; calling it before init passes a null receiver.
	 */
	public void registerReceiver() {
		applicationContext.registerReceiver(connectivityStateReceiver,
				new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	/**
	 * Android throws IllegalArgumentException when the receiver is not currently registered, so
	 * calls must pair with a prior registration.
	 */
	public void unregisterReceiver() {
		applicationContext.unregisterReceiver(connectivityStateReceiver);
	}

	/**
	 * Makes up to three posts of the registration JSON. The first "200" response saves the server
	 * data, marks the user verified and connects the socket. A failed attempt posts 50009 and
	 * waits before retrying.
	 */
	private void registerInBackground(final String userJson,
			final boolean isReconnect) {

		AsyncTask<String, String, Boolean> loginTask = new AsyncTask<String, String, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				int count = 0;
				// up to three registration attempts
				while (count < 3) {
					count++;
					try {
						String response = null;
						if (Constants.DEBUG_VERSION) {
							Log.d(getClass().getName(),
									"user json for init==== " + userJson);

							Log.d(getClass().getName(),
									"init url==== "
											+ "https://mchat.example/oyetalk/rest/1_53");
						}
						// Registration uses the fixed endpoint; every other request uses a URL
						// saved from this response.
						response = HTTPHandler.uploadFile(null, userJson,
								"https://mchat.example/oyetalk/rest/1_53");
						if (Constants.DEBUG_VERSION) {
							Log.d(getClass().getName(), "init api=== "
									+ "https://mchat.example/oyetalk/rest/1_53");
						}

						// A null or unparsable response makes serverResponse null or throws, and
						// the catch block then posts 50009 with a generic text.
						ServerResponse serverResponse = GsonContextLoader
								.getGsonContext().fromJson(response,
										ServerResponse.class);
						if (Constants.DEBUG_VERSION) {
							Log.d(getClass().getName(), "response code===== "
									+ serverResponse.getCode());
						}
						// The order matters: old data is cleared first, then the socket address
						// and URLs are stored and isVerified is set, and only then does connect()
						// run, so the socket starts with the new settings.
						if ("200".equals(serverResponse.getCode())) {
							if (isReconnect) {
								// Dropping all tables removes the previous user's conversations
								// when the hbId changed.
								dbConnector.dropAllTables();
								if (connection != null) {
									connection.breakConnection();
								}
							}
							CallBackCenter.getInstance().postNotificationName(
									50008, "Success");
							setSocketIp(serverResponse.getData().getSocketData()
									.getIp());
							setSocketPort(serverResponse.getData()
									.getSocketData().getPort());
							saveUserRelatedInfomation(serverResponse.getData());
							setIsVerified(true);
							if (connection == null) {
								connection = new TcpConnection(0);
								connection.delegate = SoldeLorSDK.this;
							}
							connection.connect();
							return true;
						} else {
							// Only the first error's message is reported. An empty error list
							// throws inside the try and ends up as the generic 50009 text.
							List<Errors> errorsList = serverResponse
									.getErrors();
							CallBackCenter.getInstance().postNotificationName(
									50009,
									errorsList.get(0).getMessage());
						}

					} catch (Exception e) {
						e.printStackTrace();
						CallBackCenter.getInstance().postNotificationName(
								50009,
								"Something went wrong");
					}
					// count never exceeds 3 here, so count % 20 is never 0 and each wait is five
					// seconds; the wait also follows the third failed attempt before the loop
					// exits.
					try {
						if (count % 20 == 0)
							Thread.sleep(1000 * 60 * 30);
						else
							Thread.sleep(1000 * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		};
		// On API 11 and later the task runs on the thread pool instead of the serial default
		// executor, so it does not queue behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null,
					null, null);
		} else {
			loginTask.execute(null, null, null);
		}
	}

	/*
	 * Fetch context id of a conversation
	 */
	public String getContextId(String cId) {
		// Flushes the database through Utilities first, then reads through a fresh connector. It
		// returns null when the lookup throws.
		Utilities.saveDatabase();
		String contextId = null;
		try {
			ChatDbConnector chatConnector = new ChatDbConnector(
					applicationContext);

			contextId = chatConnector.getContextId(cId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contextId;
	}

	/*
	 * Fetch recent product id of a conversation
	 */
	public String getRecentPId(String cId) {
		// Uses a fresh connector, so it works even before init has set dbConnector; null is
		// returned on any exception.
		String contextId = null;
		try {
			ChatDbConnector chatConnector = new ChatDbConnector(
					applicationContext);

			contextId = chatConnector.getRecentProductId(cId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contextId;
	}

	/*
	 * Fetch list of conversation data
	 */
	public List<ConversationVO> getConversationData() {
		// Returns an empty list, never null, when the recent-conversation cursor is null or has no
		// rows.
		List<ConversationVO> data = new ArrayList<ConversationVO>();
		if (dbConnector == null) {
			dbConnector = new ChatDbConnector(applicationContext);
		}
		Cursor cursor = dbConnector.getRecentConversation1();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ConversationVO item = new ConversationVO();
				// getColumnIndex(getColumnName(i)) resolves to position i, so the fields map to
				// fixed positions of getRecentConversation1's result; positions 0 and 3 are not
				// read.
				item.setcId(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(1))));
				item.setLastMsgId(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(2))));

				item.setLastMsg(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(4))));
				item.setCount(cursor.getInt(cursor.getColumnIndex(cursor
						.getColumnName(5))));
				item.setEndUserId(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(6))));
				// Column 7 holds a GMT millisecond time that is converted to the device's default
				// zone for display.
				long time = cursor.getLong(cursor.getColumnIndex(cursor
						.getColumnName(7)));
				item.settStamp(Utilities.convertTime1(time + "",
						TimeZone.getTimeZone("GMT"), TimeZone.getDefault()));
				item.setStatus(cursor.getInt(cursor.getColumnIndex(cursor
						.getColumnName(8))));
				item.setLmi(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(9))));
				item.setEndUserPic(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(10))));
				item.setBaseUrl(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(11))));
				item.setEndUserName(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(12))));
				item.setMsgType(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(13))));
				// When column 13 is "3", the message text in column 4 is JSON and is parsed into a
				// Product for the item.
				if ("3".equals(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(13))))) {
					Product product = GsonContextLoader.getGsonContext()
							.fromJson(
									cursor.getString(cursor
											.getColumnIndex(cursor
													.getColumnName(4))),
									Product.class);
					item.setPd(product);
				}
				item.setBizId(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(14))));
				item.setOwnerId(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(15))));
				item.setBizName(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(16))));
				item.setDirection(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(17))));
				item.setBizPic(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(18))));
				item.setAdminId(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(19))));
				item.setIsBlocked(cursor.getString(cursor.getColumnIndex(cursor
						.getColumnName(20))));
				data.add(item);
			}
		}
		return data;
	}

	/*
	 * Get the load balancer api
	 */
	public static String getLoadBalanceApi() {
		// Returns "" both before a context is set and before registration has stored a
		// load-balance URL.
		if (applicationContext != null) {
			SharedPreferences shared = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			return (shared.getString("loadbalance", ""));
		}
		return "";
	}

	/*
	 * Set the tcp connection port no
	 */
	public static void setSocketPort(int port) {
		// Does nothing while applicationContext is null, so the port is lost if called before
		// getInstance or init.
		if (applicationContext != null) {
			SharedPreferences sharedPreferences = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("SocketPort", port);
			editor.commit();
		}
	}

	/*
	 * Get the socket Port
	 */
	public static int getSocketPort() {
		// 0 means either no context or no stored port.
		if (applicationContext != null) {
			SharedPreferences sharedPreferences = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			return (sharedPreferences.getInt("SocketPort", 0));
		}
		return 0;

	}

	/*
	 * Set the socket Ip
	 */
	public static void setSocketIp(String ip) {
		if (applicationContext != null) {
			SharedPreferences sharedPreferences = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("socketIp", ip);
			editor.commit();
		}
	}

	/*
	 * Get the socket Ip
	 */
	public static String getSocketIp() {
		// Returns null when no IP is stored but "" when there is no context, so callers must
		// handle both.
		if (applicationContext != null) {
			SharedPreferences sharedPreferences = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			return (sharedPreferences.getString("socketIp", null));

		}
		return "";

	}

	/**
	 * Stores every endpoint the server returns in one commit. Other methods read msgPostUrl,
	 * mediaPostUrl, RepUrl, DelMsgUrl and updateUserInfo from here, so those calls only work after
	 * a successful registration.
	 */
	private void saveUserRelatedInfomation(Data data) {
		SdkUser sdkUser = data.getSdkUser();
		SharedPreferences sharedPreferences = applicationContext
				.getSharedPreferences("USER_PREFS", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("MediaBaseUrl", data.getMediaBaseUrl());
		editor.putString("msgPostUrl", data.getTextMsgUrl());
		editor.putString("mediaPostUrl", data.getMediaMsgUrl());
		editor.putString("socketIp", data.getSocketData().getIp());
		editor.putInt("SocketPort", data.getSocketData().getPort());
		editor.putString("USERID", sdkUser.getUserId());
		editor.putString("AUTH", sdkUser.getToken());
		editor.putString("AppId", sdkUser.getAppId());
		editor.putString("DEVICEID", sdkUser.getDeviceId());
		editor.putString("loadbalance", data.getlBaseUrl());
		editor.putString("RepUrl", data.getRepStatusUrl());
		editor.putString("DelMsgUrl", data.getDelChatUrl());
		editor.putString("updateUserInfo", data.getUpdateUserNameUrl());
		editor.commit();

	}

	/*
	 * Get the media url
	 */
	public static String getMediaBaseUrl() {
		// Like getSocketIp, this returns null when unset but "" without a context.
		if (applicationContext != null) {
			SharedPreferences shared = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			return (shared.getString("MediaBaseUrl", null));
		}
		return "";
	}

	/*
	 * Get the UserId
	 */
	public static String getUserId() {
		// Defaults to "", never null, so callers that compare with equals do not fail before
		// registration.
		if (applicationContext != null) {
			SharedPreferences shared = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			return (shared.getString("USERID", ""));
		}
		return "";
	}

	/*
	 * Get the DeviceId
	 */
	public static String getDeviceId() {
		if (applicationContext != null) {
			SharedPreferences shared = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			return (shared.getString("DEVICEID", ""));
		}
		return "";
	}

	public static String getAuthToken() {
		if (applicationContext != null) {
			SharedPreferences shared = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			return (shared.getString("AUTH", ""));
		}
		return "";
	}

	public static String getAppId() {
		if (applicationContext != null) {
			SharedPreferences shared = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			return (shared.getString("AppId", ""));
		}
		return "";
	}

	/*
	 * Fetch cursor of messages of a conversation
	 */
	public Cursor loadMessages(final String cId) {
		// Returns null when init has not yet created dbConnector; callers such as needToShow treat
		// that like an empty conversation.
		Cursor cursor = null;

		if (dbConnector != null) {
			cursor = dbConnector.getStreamsMessageCursor(cId);
		}

		return cursor;
	}

	public Representative getAdminId(String cid) {
		// A fresh connector per call, so this does not depend on init having run.
		ChatDbConnector chatConnector = new ChatDbConnector(applicationContext);

		return chatConnector.getAdminId(cid);
	}

	/**
	 * Returns the commit result, or false when no context exists and nothing is written.
	 */
	private static boolean setIsVerified(boolean isVerified) {
		if (applicationContext != null) {
			SharedPreferences shared = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("isVerified", isVerified);
			return editor.commit();
		}
		return false;
	}

	public boolean getIsVerified() {
		if (applicationContext != null) {
			SharedPreferences shared = applicationContext
					.getSharedPreferences("USER_PREFS", 0);
			return (shared.getBoolean("isVerified", false));
		}

		return false;
	}

	/**
	 * Builds the ChatInitiate request from stored credentials; uId is filled with the device id.
	 * bizId + "" turns a null bizId into the text "null".
	 */
	public void findRepresentative(final String bizId, final String wlcMsg,
			final String repId, final String comId, final String bUrl) {
		applicationContext.getSharedPreferences("USER_PREFS", 0);
		ChatInitiate chatInitiate = new ChatInitiate();
		chatInitiate.setDeviceId(getDeviceId());
		chatInitiate.setToken(getAuthToken());
		chatInitiate.setuId(getDeviceId());
		chatInitiate.setbId(bizId + "");
		chatInitiate.setUserId(getUserId());
		chatInitiate.setWlc(wlcMsg);
		chatInitiate.setrId(repId);
		chatInitiate.setAppId(getAppId());
		String chatInitiateJson = GsonContextLoader.getGsonContext().toJson(
				chatInitiate);
		if (Constants.DEBUG_VERSION)
			Log.d(getClass().getName(),
					"user json for representative========= biz id "
							+ bizId);

		processInBackground(chatInitiateJson, comId, bUrl);
	}

	/**
	 * Makes a single attempt, because count < 1 allows one pass. On "200" with a representative,
	 * the admin id is saved for cId and 50007 carries [SdkUser, status]. Any other code posts
	 * 50007 with "Failure". Reading RepUrl through the sharedPreference field requires init to
	 * have run.
	 */
	private void processInBackground(final String userJson, final String cId,
			final String baseUrl) {

		AsyncTask<String, String, Boolean> loginTask = new AsyncTask<String, String, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				int count = 0;
				while (count < 1) {
					count++;
					try {
						String url = sharedPreference.getString("RepUrl", null);
						String response = HTTPHandler.postToUrl(url, userJson);
						if (Constants.DEBUG_VERSION)
							Log.d(getClass().getName(),
									"result from representative===  "
											+ response);

						ServerResponse serverResponse = GsonContextLoader
								.getGsonContext().fromJson(response,
										ServerResponse.class);
						if ("200".equals(serverResponse.getCode())) {
							Data data = serverResponse.getData();

							// A "200" reply without a representative still returns true but posts
							// nothing.
							if (data != null
									&& data.getRepresentative() != null) {
								Representative admin = data.getRepresentative();
								String firstName = admin.getfName();
								String adminId = admin.getUserId();
								String lastName = admin.getlName();
								String status = admin.getStatus();
								SdkUser user = new SdkUser();
								user.setfName(firstName);
								user.setlName(lastName);
								user.setUserId(adminId);
								if (Constants.DEBUG_VERSION)
									Log.d(getClass().getName(), "cId==========  "
											+ cId);
								if (adminId != null) {
									dbConnector.setAdminId(cId, adminId,
											baseUrl);
								}
								// Listeners receive an Object[] whose slot 0 is an SdkUser and
								// slot 1 is the status string.
								Object[] userInfo = new Object[] { user, status };
								CallBackCenter.getInstance()
										.postNotificationName(
												50007,
												userInfo);
							}
							return true;

						} else {
							CallBackCenter.getInstance().postNotificationName(
									50007, "Failure");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached only after a failed attempt, which is then followed by a five-second
					// wait before the task returns false.
					try {
						if (count % 20 == 0)
							Thread.sleep(1000 * 60 * 30);
						else
							Thread.sleep(1000 * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null,
					null, null);
		} else {
			loginTask.execute(null, null, null);
		}
	}

	@Override
	public void tcpConnectionClosed(TcpConnection connection) {
		// Reconnects immediately on every close by marking the connection suspended and calling
		// connect() again; there is no delay or retry limit here.
		connection.connectionState = TcpConnection.TcpConnectionState.TcpConnectionStageSuspended;
		connection.connect();
		pending = false;
	}

	@Override
	public void tcpConnectionConnected(TcpConnection connection) {
		pending = false;
		// Reads the newest stored message id so the auth frame can carry it to the server.
		ChatDbConnector connector = new ChatDbConnector(applicationContext);
		if (connection != null) {

			pending = false;

			if (connection != null) {
				String lastMsgId = connector.getLastMsgId();
				if (Constants.DEBUG_VERSION)
					Log.d(getClass().getName(), "lastMsgId=======  "
							+ lastMsgId);
				// getUserId returns "" rather than null, so the auth frame is sent even before
				// registration, with an empty user id.
				if (getUserId() != null) {

					// The auth frame uses deviceType "2" and is sent before any queued traffic, so
					// it is the first thing written on a fresh connection.
					Messages message = new Messages();
					message.setMessageType("auth");

					message.setAuthToken(getAuthToken());
					message.setUserId(getUserId());
					message.setDeviceUniqueId(getDeviceId());
					message.setDeviceType("2");
					message.setLastMsgId(lastMsgId);
					String msgStr = GsonContextLoader.getGsonContext().toJson(
							message);
					if (Constants.DEBUG_VERSION)
						Log.d(getClass().getName(), "msgStr============  "
								+ message.getMessageType());
					connection.sendData(msgStr);

				}
			}
			// Both retry passes start their own threads, so text and media resend in parallel once
			// the socket is up.
			sendQueuedMessages();
			sendQueuedMediaMessages();
		}
	}

	@Override
	public void tcpConnectionProgressChanged(TcpConnection connection,
			long written, int totalBytesToRead, int totalBytesWritten) {

	}

	@Override
	public void tcpConnectionQuiackAckReceived(TcpConnection connection,
			int ack) {

	}

	@Override
	public void tcpConnectionReceivedData(TcpConnection connection,
			ByteBuffer data) {
		// The byte order has no effect on charset decoding. rewind() moves the position to 0 so
		// the whole buffer is decoded.
		data.order(ByteOrder.LITTLE_ENDIAN);
		data.rewind();
		String receivedString = null;
		try {
			// On a decoding error receivedString stays null. The split in broadcastReceivedMessage
			// then throws, and that exception is caught and printed there.
			receivedString = asciiDecoder.decode(data).toString();
		} catch (CharacterCodingException e) {
			e.printStackTrace();
		}
		broadcastReceivedMessage(receivedString);
	}

	/*
	 * Send Failed messages from media queue
	 */

	private synchronized void sendQueuedMediaMessages() {
		final Intent intent = new Intent();
		if (Utilities.checkInternetConnection()) {
			Thread messageQueueThread = new Thread(new Runnable() {
				@Override
				public void run() {

					try {

						mediaQueue = dbConnector.getUnsentMediaMessages();
						if (mediaQueue != null && !mediaQueue.isEmpty()) {
							while (!mediaQueue.isEmpty()) {

								// peek() rather than poll(): an entry leaves the queue only after
								// a "200" or "202" reply, so a rejected upload stays queued.
								MediaData mediaData = (mediaQueue.peek());

								if (Constants.DEBUG_VERSION)
									Log.d(getClass().getName(),
											"image msg posting!!!"
													+ mediaData.getMessage()
															.getCmi());
								MyMessage mMyMessage = mediaData.getMessage();

								String jsonData = GsonContextLoader
										.getGsonContext().toJson(
												mediaData.getMessage());

								String response = null;
								try {
									// If the upload throws, status 2 is broadcast for the cmi. The
									// response is then null, Gson returns null for it, and
									// getCode() throws, which ends the whole pass in the outer
									// catch.
									response = HTTPHandler
											.UploadMultipleFile(
													mediaData.getUris(),
													jsonData,
													sharedPreference.getString(
															"mediaPostUrl",
															null));
								} catch (Exception e) {
									e.printStackTrace();
									intent.putExtra("msgId",
											mMyMessage.getCmi());
									intent.putExtra("status",
											2);
									applicationContext.sendOrderedBroadcast(
											intent, null);
								}

								MessagePostResponse messagePostResponse = new Gson()
										.fromJson(
												response,
												MessagePostResponse.class);
								String status = messagePostResponse.getCode();

								// "200" marks the row sent (status 1) and removes the entry. "202"
								// removes it without a database update. Any other code stops the
								// pass and leaves the rest for the next reconnect.
								if ("200".equals(status)) {
									intent.putExtra("msgId",
											mMyMessage.getCmi());
									intent.putExtra("status",
											1);
									updateIncomingMessage(mediaQueue.poll()
											.getMessage().getCmi(),
											1);
								} else {
									if ("202".equals(status)) {
										mediaQueue.poll();
									} else {
										break;
									}
								}
								// The intent has extras but no action; it is sent for each
								// processed entry.
								applicationContext.sendBroadcast(intent);
								if (Constants.DEBUG_VERSION)
									Log.d(getClass().getName(),
											"media queue size after posting======= "
													+ mediaQueue.size());
								// A short 100 ms pause between uploads keeps the loop from firing
								// requests back to back.
								Thread.sleep(100);

							}
						}
					} catch (Exception e) {
					}
				}
			});
			messageQueueThread.start();
		}

	}

	/*
	 * Send Failed message from message queue
	 */

	private synchronized void sendQueuedMessages() {
		if (Utilities.checkInternetConnection()) {
			Thread messageQueueThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						messageQueue = dbConnector.getUnsentMessages();
						if (messageQueue != null && !messageQueue.isEmpty()) {
							while (!messageQueue.isEmpty()) {
								MyMessage mMyMessage = (messageQueue.peek());
								String response = Utilities
										.dispatchMessage(
												sharedPreference.getString(
														"msgPostUrl", null),
												mMyMessage);
								MessagePostResponse messagePostResponse = new Gson()
										.fromJson(
												response,
												MessagePostResponse.class);
								String status = messagePostResponse.getCode();
								if ("200".equals(status)) {
									updateIncomingMessage(messageQueue.poll()
											.getCmi(), 1);
								} else {
									if ("202".equals(status)) {
										messageQueue.poll();
									} else {
										break;
									}
								}
								Thread.sleep(100);
							}
							// A single "messageUpdate" broadcast after the pass, including when it
							// stopped early, lets screens refresh once rather than per message.
							Intent intent = new Intent(
									"messageUpdate");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							applicationContext.sendOrderedBroadcast(intent,
									null);
						}
					} catch (Exception e) {
					}
				}
			});
			messageQueueThread.start();
		}

	}

	/***
	 * Update the status of a stored message
	 ***/
	private long updateIncomingMessage(final String localMsgId, int status) {
		long rowId = 0;
		try {
			SQLiteDatabase mSQLiteDatabase = new ChatDbConnector(
					applicationContext).getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("status", status);
			rowId = mSQLiteDatabase.update(
					"Messages", values,
					"msgId = ?",
					new String[] { localMsgId });

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * Splits the decoded text into frames on a separator built from a fixed prefix, the user id
	 * and a trailing marker, escaped because split takes a regex. Example: a frame split over two
	 * reads arrives as two pieces that each fail to parse. The second is appended to the first,
	 * the joined text parses and is dispatched, and broadcastTerminatedMessage clears the buffer.
	 */
	private void broadcastReceivedMessage(String receivedMessage) {
		if (Constants.DEBUG_VERSION)
			Log.d("SoldeLorSDK", "broadcastReceivedMessage()" + receivedMessage);
		try {
			String userPleaf = "\\!\\@\\&\\$ABCD" + getUserId()
					+ "\\=";

			String[] messages = receivedMessage.split(userPleaf);

			for (String message : messages) {
				// A piece that parses on its own is dispatched directly and clears any leftover
				// partial text.
				if (isValidData(message)) {
					broadcastTerminatedMessage(message);
					if (unterminatedMsg.length() > 0)
						unterminatedMsg.delete(0, unterminatedMsg.length());
				} else {
					unterminatedMsg.append(message);
					if (isValidData(unterminatedMsg.toString())) {

						broadcastTerminatedMessage(unterminatedMsg.toString());
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Dispatches one parsed frame on its dtc value. 0 answers with an "ack0" frame over the
	 * socket, 1 reads the status but acts on nothing, 2 stores an incoming chat, and 4 records
	 * delivery. Other values are ignored, and the fragment buffer is always reset at the end.
	 */
	private void broadcastTerminatedMessage(String message) {
		if (!"".equals(message.trim())) {

			MessageData messageData = GsonContextLoader.getGsonContext()
					.fromJson(message, MessageData.class);
			if (messageData.getDtc() != null) {
				int dtc = messageData.getDtc();

				switch (dtc) {
				case 0:
					if (Constants.DEBUG_VERSION)
						Log.d(getClass().getName(), "dtc 0!!!!!!!!!!1");
					ChatDbConnector sqlconnect = new ChatDbConnector(applicationContext);
					String lastMessageId = sqlconnect.getLastMsgId();
					if (Constants.DEBUG_VERSION)
						Log.d(getClass().getName(),
								"last message id------  " + lastMessageId);

					// The ack carries the newest stored message id together with the same
					// credentials as the auth frame.
					Messages gcmMessages = new Messages();
					gcmMessages.setMessageType("ack0");
					gcmMessages.setUserId(getUserId());
					gcmMessages.setAuthToken(getAuthToken());
					gcmMessages.setDeviceUniqueId(getDeviceId());
					gcmMessages.setDeviceType("2");
					gcmMessages.setLastMsgId(lastMessageId);
					Gson gson = new Gson();
					String gcmMessage = gson.toJson(gcmMessages);
					connection.sendData(gcmMessage);

					break;
				case 1:
					String errorCode = messageData.getS().getC();
					String text = messageData.getS().getMsg();
					if (errorCode.equalsIgnoreCase("201")) {

					}
					break;
				case 2:
					Chat chat = messageData.getC();

					if (Constants.DEBUG_VERSION)
						Log.d(getClass().getName(),
								"chat message===========" + messageData);
					if (chat != null) {

						Chat chat1 = new Chat();

						// The recent-conversation and media tables are updated before the Messages
						// row, so listeners notified by queueIncomingMessage see a consistent
						// conversation list.
						addDataToDataBaseForMessage(chat);
						chat1 = chat;
						queueIncomingMessage(chat1);
					}
					break;
				case 4:
					ChatDbConnector mChatDbConnector = new ChatDbConnector(applicationContext);
					// A delivery frame carries the message id and conversation id. The message row
					// is set to status 2 and 50010 announces it to listeners.
					String localMessageId = messageData.getC().getId();
					String chattingTo = messageData.getC().getcId();
					if (Constants.DEBUG_VERSION)
						Log.d(getClass().getName(),
								"cid for message delivery===   "
										+ chattingTo);
					mChatDbConnector.updateRecentMessageTable(
							localMessageId, chattingTo);
					updateIncomingMessage(localMessageId,
							2);

					ConversationItem conversationItem = new ConversationItem();
					conversationItem.setMsgId(messageData.getC().getId());
					conversationItem
							.setStatus(2);

					CallBackCenter
							.getInstance()
							.postNotificationName(
									50010,
									conversationItem);

					break;
				}
			}
		}
		// Reset even for a blank frame, so partial text never survives a dispatch.
		unterminatedMsg = new StringBuilder();
	}

	/**
	 * A message counts as valid when it is non-empty and Gson parses it without throwing; the
	 * parsed object itself is discarded. A null message is invalid because the length check fails.
	 */
	private boolean isValidData(String message) {
		boolean flagValidData = false;
		if (message != null && !("".equals(message))) {
			if (message.length() != 0) {
				flagValidData = true;
			} else {
				flagValidData = false;
			}
		} else {
			flagValidData = false;
		}

		try {
			Gson gson = GsonContextLoader.getGsonContext();

			MessageData msgData = gson.fromJson(message, MessageData.class);
		} catch (Exception e) {
			flagValidData = false;
		}

		return flagValidData;
	}

	/**
	 * Direction is "-1" for messages from someone else and "1" for the user's own. "2-2" frames
	 * also store their media rows. Own messages whose type ends in "b" leave the
	 * recent-conversation table unchanged.
	 */
	private void addDataToDataBaseForMessage(Chat chat) {
		String messageType = chat.getTy();

		String direction = null;

		if (!getUserId().equals(chat.getS().getId())) {
			direction = "-1";
		} else {
			direction = "1";
		}
		if ("2-2".equals(chat
				.getTy()))
			dbConnector.addMedia(chat);
		if (Constants.DEBUG_VERSION)
			Log.d(getClass().getName(), "msgType=========>> " + messageType);
		if (messageType.endsWith("b")
				&& getUserId().equals(chat.getS().getId())) {
		} else {
			if (!getUserId().equals(chat.getS().getId())) {
				dbConnector.addRecentConversation(chat, direction);
			} else {
				dbConnector.addRecentConversation(chat, direction);
			}
		}
	}

	/**
	 * Turns a chat into a Messages row and returns the insert row id, the update count, or -1 on
	 * failure. If a row with the same local id (lmi) already exists, it is updated and announced
	 * with "messageUpdate" and 50005; otherwise it is inserted and announced with "newMessage" and
	 * 50004.
	 */
	private long queueIncomingMessage(Chat chat) {

		long rowId = -1;
		String lmi = chat.getCmi();
		try {

			SQLiteDatabase mSQLiteDatabase = new ChatDbConnector(
					applicationContext).getWritableDatabase();

			ContentValues values = new ContentValues();
			values.clear();
			values.put("srcId", chat.getS()
					.getId());

			values.put("lmi", chat.getCmi());

			// The stored msg text is a summary by type: "2-1", "2-6" and "2-3" keep the text,
			// while "2-5", "2-2" and "2-4" (and their "-b" forms) store "Location", "Media" and
			// "Contact".
			if (chat != null
					&& (("2-1".equalsIgnoreCase(chat
							.getTy())) || ("2-6"
							.equals(chat.getTy())))) {
				values.put("msg",
						chat.getT());
			} else if (chat.getTy()
					.equals("2-5")
					|| chat.getTy().equals(
							"2-5-b")) {
				values.put("msg", "Location");
			} else if (chat.getTy().equals("2-2")
					|| chat.getTy()
							.equals("2-2-b")) {
				values.put("msg", "Media");
			} else if (chat.getTy().equals(
					"2-4")
					|| chat.getTy()
							.equals("2-4-b")) {
				values.put("msg", "Contact");
			} else if ("2-3".equals(chat.getTy())) {
				values.put("msg",
						chat.getT());
			}
			values.put("msgType",
					chat.getTy());
			values.put("msgId",
					chat.getId());
			values.put("cinfo", chat.getCntId());
			values.put("recentpid", chat.getpId());

			String chattingTo = chat.getcId();
			// Own messages become status 2 when rs is "1" and status 1 otherwise; messages from
			// others are stored with -1.
			if (getUserId().equalsIgnoreCase(chat.getS().getId())) {
				if (chat.getRs() != null) {
					if (chat.getRs().equals("1")) {
						values.put("status",
								2);
					} else {
						values.put("status",
								1);
					}
				} else {
					values.put("status",
							1);
				}
			} else {
				values.put("status",
						-1);
			}
			values.put("stype",
					chat.getsType());
			values.put("minfo",
					chat.getmInfo());
			values.put("chattingTo",
					chat.getcId());
			// A match on lmi means this device already holds the row, as for its own messages
			// echoed by the server, so the row is updated instead of duplicated.
			if (checkExistingMessage(lmi) >= 1) {

				values.put("tstamp",
						chat.getSon());
				rowId = mSQLiteDatabase
						.update("Messages",
								values,
								"lmi = ?", new String[] { lmi });
				Intent intent = new Intent("messageUpdate");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("chattingTo", chattingTo);
				intent.putExtra("msgId", chat.getId());
				intent.putExtra("cmi", lmi);
				intent.putExtra("cid", chat.getcId());
				intent.putExtra("status", 1);
				applicationContext.sendOrderedBroadcast(intent, null);

				ConversationItem item = new ConversationItem();
				item.setcId(chattingTo);
				item.setLocalMsgId(lmi);
				item.setStatus(1);
				item.setMsgId(chat.getId());
				CallBackCenter.getInstance().postNotificationName(
						50005, item);
			} else {
				values.put("tstamp",
						chat.getSon());
				rowId = mSQLiteDatabase.insert(
						"Messages", null,
						values);
				Intent intent = new Intent("newMessage");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("chattingTo", chattingTo);
				intent.putExtra("chat", chat);
				applicationContext.sendOrderedBroadcast(intent, null);

				ConversationItem item = new ConversationItem();
				item.setLocalMsgId(chat.getCmi());
				item.setMsgId(chat.getId());
				item.setMsgType(chat.getTy());
				item.setMessage(chat.getT());
				// A non-numeric send time throws here, after the insert and "newMessage"
				// broadcast; the catch then skips notification 50004.
				item.settStamp(Long.parseLong(chat.getSon()));
				item.setSrcId(chat.getS().getId());
				item.setcId(chat.getcId());
				item.setMinfo(chat.getmInfo());
				item.setBid(chat.getBiz().getbId());
				item.setBizName(chat.getBiz().getN());
				item.setUserName(chat.getS().getN());
				if ("2-6".equals(chat
						.getTy())) {
					item.setPd(GsonContextLoader.getGsonContext().fromJson(
							chat.getT(), Product.class));
					item.setMessage("Shared a product");
				} else if ("2-2".endsWith(chat.getTy())) {
					item.setMel(dbConnector.getMedia(chat.getId()));
				}
				// The total unread count is attached so a listener can refresh a badge from the
				// same notification.
				item.setCount(dbConnector.getTotalChatCount());
				if (Constants.DEBUG_VERSION)
					Log.d(getClass().getName(), "new message came!!!"
							+ item.getMessage());
				CallBackCenter.getInstance().postNotificationName(
						50004, item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * Creates dbConnector on demand, so this works before init.
	 */
	public int getTotalCount() {
		if (dbConnector == null) {
			dbConnector = new ChatDbConnector(applicationContext);
		}
		return dbConnector.getTotalChatCount();
	}

	/**
	 * Counts Messages rows with this lmi. A null or blank lmi returns 0, which makes the caller
	 * insert.
	 */
	private int checkExistingMessage(String lmi) {
		int count = 0;
		if (lmi != null && lmi.trim().length() > 0) {
			try {
				SQLiteDatabase mSQLiteDatabase = new ChatDbConnector(
						applicationContext).getWritableDatabase();

				String query = "select lmi from Messages where lmi = ?";
				Cursor c = mSQLiteDatabase.rawQuery(query,
						new String[] { String.valueOf(lmi) });
				count = c.getCount();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * Posts the message on a new thread; synchronized only covers starting that thread. Posts that
	 * fail with a non-200/202 code or throw are put on messageQueue.
	 */
	public synchronized void sendMessage(final MyMessage message) {

		Thread sendMessageThread = new Thread(new Runnable() {

			@Override
			public void run() {
				boolean failure = false;
				try {
					if (Constants.DEBUG_VERSION)
						Log.d(getClass().getName(), "message post url=======   "
								+ sharedPreference.getString("msgPostUrl", null));
					String result = Utilities.dispatchMessage(
							sharedPreference.getString("msgPostUrl", null),
							message);
					if (Constants.DEBUG_VERSION)
						Log.d(getClass().getName(),
								"response from server for messaging===  "
										+ result);

					JSONObject jsonObject = new JSONObject(result);
					Gson gson = GsonContextLoader.getGsonContext();
					MessagePostResponse data = gson.fromJson(result,
							MessagePostResponse.class);
					String status = data.getCode();
					List<com.soldelor.sdk.pojo.Error> errorsList = data
							.getErrors();
					ArrayList<String> recepentList = message.getRecepient();

					// For a multi-recipient send, each recipient gets its own local copy. Example:
					// cmi "A7_100" with recipients ["u1","u2"] gives "A7_100u1" and "A7_100u2",
					// each with the server row key from data.broadcastedRowKeys as its id.
					if (recepentList != null && recepentList.size() > 0) {
						JSONObject dataJSON = jsonObject.getJSONObject("data");
						JSONObject chatJSON = dataJSON
								.getJSONObject("broadcastedRowKeys");

						JSONObject chat = dataJSON.getJSONObject("chat");

						for (int i = 0; i < recepentList.size(); i++) {

							String messageId = chatJSON.getString(recepentList
									.get(i));
							Chat chatObject = gson.fromJson(chat.toString(),
									Chat.class);
							String str = chatObject.getCmi();
							chatObject.setCmi(str + recepentList.get(i));
							chatObject.setId(messageId);
							Receiver receiver = new Receiver();
							receiver.setId(recepentList.get(i));
							chatObject.setR(receiver);
							addDataToDataBaseForMessage(chatObject);
							queueIncomingMessage(chatObject);
						}
					}
					// "200" marks the local row sent (status 1) and broadcasts it. "202"
					// broadcasts status 1 only for errors with code 1104, without touching the
					// database.
					if ("200".equals(status)) {
						updateIncomingMessage(message.getCmi(),
								1);
						Intent intent = new Intent("messageUpdate");
						intent.putExtra("cmi", message.getCmi());
						intent.putExtra("status", 1);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						applicationContext.sendOrderedBroadcast(intent, null);
					} else if ("202".equals(status)) {
						for (com.soldelor.sdk.pojo.Error error : errorsList) {
							if (error.getErrorCode() != null
									&& error.getErrorCode().equals("1104")) {
								Intent intent = new Intent(
										"messageUpdate");
								intent.putExtra("cmi", message.getCmi());
								intent.putExtra("status",
										1);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								applicationContext.sendOrderedBroadcast(
										intent, null);
							}
						}
					} else {
						failure = true;
						messageQueue.add(message);
					}
					// An empty status string starts a resend pass of the database's unsent
					// messages.
					if (status != null && "".equals(status)) {
						sendQueuedMessages();
					}

				} catch (Exception e) {
					// The failure flag stops a message from being queued twice when a later step
					// throws after the non-2xx branch has already queued it.
					if (!failure) {
						messageQueue.add(message);
					}
					e.printStackTrace();
				}
			}
		});
		sendMessageThread.start();
	}

	/*
	 * Send message to server
	 */
	public void sendMessage(String cId, String message, String repId,
			String bizId, String bizUrl, String bizName, String userName,
			String type, String cId1) {

		// The local id combines the user id and the current time. Example: user "42" at 5000 ms
		// gives "A42_5000".
		long currentMillis = Calendar.getInstance().getTimeInMillis();
		String cmi = "A" + getUserId() + "_"
				+ currentMillis;
		MyMessage myMessage = new MyMessage();
		myMessage.setToken(getAuthToken());
		myMessage.setCmi(cmi);
		myMessage.setcType(chatCtype);
		myMessage.setsId(getUserId());
		myMessage.setMessage(message);
		myMessage.setDeviceId(getDeviceId());
		myMessage.setbId(bizId);
		myMessage.setcId(cId);
		myMessage.setOs("2");
		myMessage.setrId(repId);
		myMessage.setsType(bizUrl);
		myMessage.setuApp("1");
		myMessage.setCntId(cId1);
		// type is compared with equals, so a null type throws here before anything is sent or
		// stored.
		if (type.equals("2-1")) {
			myMessage.setCmType(chat);
		} else {
			myMessage.setCmType(chat_pi);
		}
		sendMessageData(myMessage, type, currentMillis,
				"P2P", cId, repId, bizName, userName);
	}

	/**
	 * Starts the network send first, which runs on its own thread. It then inserts the local row
	 * with status 0, notifies 50011 with the pending item and updates the recent conversation with
	 * direction "0". dbConnector is replaced by a new connector on every call.
	 */
	private void sendMessageData(MyMessage myMessage, String messageType,
			long millis, String chatType, String cId, String repId,
			String bizName, String userName) {
		dbConnector = new ChatDbConnector(applicationContext);
		if (myMessage != null) {
			try {
				sendMessage(myMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			addMessageToDB(myMessage, millis, messageType, chatType);
			ConversationItem messageBox = new ConversationItem();
			messageBox.setSrcId(getUserId());
			messageBox.setLocalMsgId(myMessage.getCmi());
			messageBox.setMessage(myMessage.getMessage());
			messageBox.setcId(myMessage.getcId());
			messageBox.setStatus(0);
			messageBox.settStamp(millis);
			messageBox.setMsgType(messageType);
			// Product ("2-6") messages carry their parsed Product, and media ("2-2") messages
			// carry their media rows found by local id.
			if ("2-6"
					.equals(messageType)) {
				messageBox.setPd(GsonContextLoader.getGsonContext().fromJson(
						myMessage.getMessage(), Product.class));
			} else if ("2-2"
					.equals(messageType)) {
				messageBox.setMel(dbConnector.getMediaUsingLocalMsgId(myMessage
						.getCmi()));
			}
			CallBackCenter.getInstance().postNotificationName(
					50011, messageBox);

			Sender sender = new Sender();
			sender.setId(getUserId());
			sender.setmBUrl(getMediaBaseUrl());
			Receiver receiver = new Receiver();
			receiver.setN(userName);
			receiver.setId(repId);
			Chat chat = new Chat();
			chat.setCmi(myMessage.getCmi());
			chat.setSon(String.valueOf(millis));
			chat.setT(myMessage.getMessage());
			Biz biz = new Biz();
			biz.setN(bizName);
			biz.setbId(myMessage.getbId());
			chat.setBiz(biz);
			chat.setEndUserName(userName);

			chat.setS(sender);
			chat.setTy(messageType);
			chat.setR(receiver);
			chat.setcId(cId);
			// Builds the Chat from the outgoing message only so addRecentConversation can update
			// the conversation list locally.
			chat.setsType(myMessage.getsType());
			chat.setsType(myMessage.getsType());

			dbConnector.addRecentConversation(chat, "0");
		}
	}

	/**
	 * Inserts the outgoing row with status 0 and lmi set to the local id, returning the row id or
	 * -1. msg, cinfo and msgType are filled only for "2-1" text and for "2-6", where backslashes
	 * are stripped from the JSON. Other types, such as "2-2" from sendMedia, get neither msg nor
	 * msgType.
	 */
	private long addMessageToDB(MyMessage myMessage, long millis,
			String messageType, String chatType) {

		long pk = -1;
		try {

			SQLiteDatabase mSQLiteDatabase = new ChatDbConnector(
					applicationContext).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("tstamp", millis);
			values.put("srcId", getUserId());
			values.put("destId",
					myMessage.getrId());
			if ("2-1".equalsIgnoreCase(messageType)
					&& myMessage != null && myMessage.getMessage() != null) {
				String msg = myMessage.getMessage();
				values.put("msg", msg);
				values.put("cinfo", msg);
				values.put("msgType",
						messageType);
			}
			if ("2-6"
					.equals(messageType)) {
				values.put("msg", myMessage
						.getMessage().replace("\\", ""));
				values.put("msgType",
						messageType);
			}

			values.put("lmi",
					myMessage.getCmi());

			values.put("chattingTo",
					myMessage.getcId());
			values.put("status",
					0);
			pk = mSQLiteDatabase.insert(
					"Messages", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pk;
	}

	/**
	 * Sends the delete request on a new thread. For chatType "0" roomId goes out as consumerId;
	 * otherwise consumerId goes out as adminId. Local messages, the recent conversation and media
	 * for cId are removed only after a "200" reply.
	 */
	public void deleteChat(String consumerId, String bizId, final String cId,
			String chatType, String roomId) {
		final DeleteChat chat = new DeleteChat();
		chat.setbId(bizId);
		chat.setToken(getAuthToken());
		chat.setDeviceId(getDeviceId());
		chat.setUserId(getUserId());
		chat.setcType(chatCtype);
		if ("0".equals(chatType)) {
			chat.setConsumerId(roomId);

		} else {
			chat.setAdminId(consumerId);

		}
		final String userJson = GsonContextLoader.getGsonContext().toJson(chat);
		Thread deleteChat = new Thread(new Runnable() {

			@Override
			public void run() {
				String response;
				try {
					if (Constants.DEBUG_VERSION) {
						Log.d(getClass().getName(), "userJson for delete msg==  cId "
								+ cId);
						Log.d(getClass().getName(), "URL: "
								+ sharedPreference.getString("DelMsgUrl", null));
					}
					response = HTTPHandler.postToUrl(sharedPreference.getString(
							"DelMsgUrl", null), userJson);
					if (Constants.DEBUG_VERSION)
						Log.d(getClass().getName(), "response of delete msg== "
								+ response);
					ServerResponse serverResponse = GsonContextLoader
							.getGsonContext().fromJson(response,
									ServerResponse.class);
					if (serverResponse != null) {
						if ("200"
								.equals(serverResponse.getCode())) {
							ChatDbConnector dbConnector = new ChatDbConnector(
									applicationContext);
							dbConnector.deleteMessages(cId);
							dbConnector.deleteRecentConversation(cId);
							dbConnector.deleteMediaUsingCid(cId);
						}
					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		deleteChat.start();

	}

	/*
	 * Fetch the messages of a conversation from DB
	 */
	public List<ConversationItem> getStreamMessagesDB(String cId) {
		Utilities.saveDatabase();
		Cursor cursor = null;
		ChatDbConnector dbConnector = null;
		List<ConversationItem> conversationStreams = null;
		try {
			dbConnector = new ChatDbConnector(applicationContext);
			cursor = null;
			SQLiteDatabase database = new ChatDbConnector(applicationContext)
					.getWritableDatabase();
			cursor = loadMessages(cId);
			if (Constants.DEBUG_VERSION)
				Log.d(getClass().getName(), "count message== "
						+ cursor.getCount() + "=== user id==== " + cId);
			conversationStreams = new ArrayList<ConversationItem>();
			Product product = null;
			List<Media> mediaList = null;
			while (cursor.moveToNext()) {
				long timestamp = cursor.getLong(1);
				String srcId = cursor.getString(2);
				String dstId = cursor.getString(3);
				String message = cursor.getString(4);
				String msgType = cursor.getString(5);
				int status = cursor.getInt(6);
				String messageid = cursor.getString(7);
				String minfo = cursor.getString(8);
				String cmi = cursor.getString(9);
				String senderType = cursor.getString(10);

				if ("2-6"
						.equals(msgType)) {
					try {
						product = GsonContextLoader.getGsonContext().fromJson(
								message, Product.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Media is looked up by server id when one exists, else by the local cmi, since
				// rows that have not been sent yet have no server id.
				if ("2-2".equals(msgType)) {
					if (messageid != null && !"".equals(messageid)) {
						mediaList = dbConnector.getMedia(messageid);
					} else {
						mediaList = dbConnector.getMediaUsingLocalMsgId(cmi);
					}
				}
				ConversationItem item = new ConversationItem();
				item.setMsgId(messageid);
				item.setLocalMsgId(cmi);
				item.settStamp(timestamp);
				item.setMessage(message);
				item.setStatus(status);
				item.setMsgType(msgType);
				item.setsType(senderType);
				item.setSrcId(srcId);
				item.setPd(product);
				item.setMel(mediaList);
				conversationStreams.add(item);
			}
			Collections.sort(conversationStreams);
			if (conversationStreams.size() > 0) {
				if (Constants.DEBUG_VERSION)
					Log.d(getClass().getName(), "conversationStreams--------"
							+ conversationStreams.size());
				Collections.sort(conversationStreams);
			} else {
				conversationStreams = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			conversationStreams = null;
		} finally {

			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after the cursor is closed, including when the list came back null.
		dbConnector.setCounter(cId);
		return conversationStreams;
	}

	/**
	 * No effect when no socket was ever created.
	 */
	public void breakConnection() {
		if (connection != null) {
			connection.breakConnection();
		}
	}

	/**
	 * Drops every table through ChatDbConnector, creating the connector first if init has not run.
	 */
	public void recreateDatabase() {
		if (dbConnector == null) {
			dbConnector = new ChatDbConnector(applicationContext);
		}

		dbConnector.dropAllTables();
	}

	/**
	 * Queues an image message for upload: a consumer is started on Initiator's shared queue, and
	 * the MediaData with the post URL is added to that queue. A placeholder row and its media rows
	 * are then stored and 50011 announces the pending item. A new consumer thread is started on
	 * every call.
	 */
	public void sendMedia(String cId, String repId, String bizId,
			String mediaBaseUrl, String membClass, String pkgId,
			ArrayList<String> urls, ArrayList<String> contentProviderUrls) {
		initiator = Initiator.getInstance();
		consumer = new MultiMediaMsgConsumer(Initiator.getQueue(),
				applicationContext);
		consumer.start();
		long currentMillis = Calendar.getInstance().getTimeInMillis();
		// Same local id scheme as text messages. Example: user "42" at 5000 ms gives "A42_5000".
		String cmi = "A" + getUserId() + "_"
				+ currentMillis;

		MyMessage myMessage = new MyMessage();
		myMessage.setToken(getAuthToken());
		myMessage.setCmi(cmi);
		myMessage.setcType(chatCtype);
		myMessage.setCmType("chatp2pm");
		myMessage.setsId(getUserId());
		myMessage.setDeviceId(getDeviceId());
		myMessage.setbId(bizId);
		myMessage.setcId(cId);
		myMessage.setrId(repId);
		myMessage.setMediaType("image");
		myMessage.setCpn(contentProviderUrls);
		myMessage.setOs("2");

		MediaData mediaData = new MediaData();
		mediaData.setCpn(contentProviderUrls);
		mediaData.setUris(urls);
		mediaData.setMsgType("2-2");
		mediaData.setMessage(myMessage);
		mediaData.setUrl(sharedPreference.getString("mediaPostUrl", null));

		Initiator.getQueue().add(mediaData);
		addMessageToDB(myMessage, currentMillis,
				"2-2", "chatp2p");

		dbConnector.addMedia(cId, mediaData, myMessage);

		ConversationItem messageBox = new ConversationItem();
		messageBox.setSrcId(getUserId());
		messageBox.setLocalMsgId(myMessage.getCmi());
		messageBox.setMessage(myMessage.getMessage());
		messageBox.setcId(myMessage.getcId());
		messageBox.setStatus(0);
		messageBox.settStamp(currentMillis);
		messageBox.setMsgType("2-2");
		messageBox
				.setMel(dbConnector.getMediaUsingLocalMsgId(myMessage.getCmi()));
		CallBackCenter.getInstance().postNotificationName(
				50011, messageBox);

	}

	public boolean needToShow(String cId) {
		boolean value = false;
		Cursor cursor = null;
		// The conversation key is cId plus "_" plus the user id. Example: "b9" and user "42" give
		// "b9_42". It is also true when dbConnector is not yet set.
		cursor = loadMessages(cId + "_" + getUserId());
		if (cursor == null || cursor.getCount() <= 0) {
			value = true;
		}
		return value;
	}

	/**
	 * Sends updated name and email to the stored updateUserInfo URL once, on a background task;
	 * the reply is only logged and the task always returns false. Preferences are read through
	 * applicationContext, not the context argument. The email fallback applies only to null.
	 */
	public void updateUserInfo(Context context, String consumerId,
			String hbId, String firstName, String lastName, String userImage,
			String userEmail) {
		sharedPreference = applicationContext.getSharedPreferences(
				"USER_PREFS", 0);
		final String deviceId = Settings.Secure.getString(
				applicationContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (userEmail == null) {
			userEmail = deviceId + "@" + consumerId + ".com";
		}
		RegisterUser registerUser = new RegisterUser();
		registerUser.setDeviceId(deviceId);
		registerUser.setfName(firstName);
		registerUser.setlName(lastName);
		registerUser.setOsType("2");
		registerUser.setVendorKey(consumerId);
		registerUser.setEmail(userEmail);
		registerUser.setHbId(hbId);

		String json = GsonContextLoader.getGsonContext().toJson(registerUser);
		final String userJson = json;

		AsyncTask<String, String, Boolean> loginTask = new AsyncTask<String, String, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					String response = null;
					if (Constants.DEBUG_VERSION) {
						Log.d(getClass().getName(),
								"url for name update======= "
										+ sharedPreference.getString(
												"updateUserInfo", null));
					}
					response = HTTPHandler.uploadFile(null, userJson,
							sharedPreference.getString("updateUserInfo", null));
					if (Constants.DEBUG_VERSION) {
						Log.d(getClass().getName(),
								"update name api=== "
										+ sharedPreference.getString(
												"updateUserInfo", null));

						Log.d(getClass().getName(),
								"result from update name===  " + response);
					}

					ServerResponse serverResponse = GsonContextLoader
							.getGsonContext().fromJson(response,
									ServerResponse.class);
					if (Constants.DEBUG_VERSION) {
						Log.d(getClass().getName(), "response code===== "
								+ serverResponse.getCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null,
					null, null);
		} else {
			loginTask.execute(null, null, null);
		}

	}

}
