/*
 * Builds HTTP requests for a travel-guide server, sends them with Apache HttpClient, and wraps
 * each non-empty response body in a result object. The constructor fixes connect and read timeouts
 * in one shared HttpParams and records the app version. setSiteRootUrl can replace the static site
 * root from manifest meta-data, and initByActivity builds the statistics segment that
 * getAppConfigUrl inserts. Every API method follows the same path: null parameters return null
 * with no network call; otherwise it reads the token from LoginModle, builds a query string or
 * form, and calls httpGetForGzip, httpPostForGzip or Tools.uploadBitmapToHttpServer. A null or
 * empty reply also yields null.
 */
package com.example.yiqiwan_two.model;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.params.CollectionAndCancelParams;
import com.example.yiqiwan_two.client.params.CollectionListParams;
import com.example.yiqiwan_two.client.params.CreateGongLuoParams;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.client.params.GongLuoCommentParams;
import com.example.yiqiwan_two.client.params.GongLuoHuiFuParams;
import com.example.yiqiwan_two.client.params.GongLuoMobileDetailsParams;
import com.example.yiqiwan_two.client.params.GongLuoParams;
import com.example.yiqiwan_two.client.params.GongLuoWebDetailsParams;
import com.example.yiqiwan_two.client.params.GuanZhuAndCancelParams;
import com.example.yiqiwan_two.client.params.GuanZhuAndFenSiListParams;
import com.example.yiqiwan_two.client.params.LoginParams;
import com.example.yiqiwan_two.client.params.MessageCommentParams;
import com.example.yiqiwan_two.client.params.MessageParams;
import com.example.yiqiwan_two.client.params.PageCoverParams;
import com.example.yiqiwan_two.client.params.QQWeiBoAccessTokenParams;
import com.example.yiqiwan_two.client.params.SearchForKeyParams;
import com.example.yiqiwan_two.client.params.SearchTuiJianParams;
import com.example.yiqiwan_two.client.params.SendCommentParams;
import com.example.yiqiwan_two.client.params.UserGongLuoListParams;
import com.example.yiqiwan_two.client.params.UserInfoParams;
import com.example.yiqiwan_two.client.params.UserModifyInfoParams;
import com.example.yiqiwan_two.client.params.XingChengParams;
import com.example.yiqiwan_two.client.result.CollectinAndCancelResult;
import com.example.yiqiwan_two.client.result.FaBuGongLuoResult;
import com.example.yiqiwan_two.client.result.GongLuoCommentResult;
import com.example.yiqiwan_two.client.result.GongLuoMobileDetailsResult;
import com.example.yiqiwan_two.client.result.GongLuoResult;
import com.example.yiqiwan_two.client.result.GongLuoWebDetailsResult;
import com.example.yiqiwan_two.client.result.GuanZhuAndCancelResult;
import com.example.yiqiwan_two.client.result.HuiFuCommentResult;
import com.example.yiqiwan_two.client.result.LoginResult;
import com.example.yiqiwan_two.client.result.MessageCommentResult;
import com.example.yiqiwan_two.client.result.MessageResult;
import com.example.yiqiwan_two.client.result.PageCoverResult;
import com.example.yiqiwan_two.client.result.QQResult;
import com.example.yiqiwan_two.client.result.SearchTuiJianResult;
import com.example.yiqiwan_two.client.result.SendCommentResult;
import com.example.yiqiwan_two.client.result.UserInfoResult;
import com.example.yiqiwan_two.client.result.XingChengResult;
import com.example.yiqiwan_two.util.Tools;
import com.scliang.libs.util.SclHttpUtil;
import com.scliang.libs.util.SclTools;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Some state here is static and shared by every instance: the site root, vsersionName and
 * andVersion. Constructing a second ClientModel overwrites the two version fields, and
 * setSiteRootUrl on any instance redirects the requests of all instances.
 */
public class ClientModel {
	
	
	/**
	 * Tag used for every Log.i call in this class. Those calls only run when Tools.DEBUG is true.
	 */
	public static final String DEBUG_TAG = "ClientModel";
	// URL
	private static final String INIT_URL_SITE_ROOT = "http://travel.example/interfacev2";
	/**
	 * Starts at INIT_URL_SITE_ROOT and is changed only by setSiteRootUrl. Each API method reads it
	 * when it builds its URL, so a change applies to the next request and not to one already in
	 * flight.
	 */
	private static String URL_SITE_ROOT = INIT_URL_SITE_ROOT;
	public static final String URL_LOGIN = "/login";// 登录
	public static final String URL_REGISTER = "/register";//注册
	public static final String URL_GET_GONGLUO ="/getguidelist";//获取攻略列表
	public static final String URL_CREATE_GONGLUO = "/createguide";//创建攻略
	public static final String URL_FABU_GONGLUO = "/postguide";//发布攻略
	public static final String URL_FABU_GONGLUO_MOBILE_DETAILS = "/getguide";//根据id获得某一个攻略的详细信息
	public static final String URL_FABU_GONGLUO_WEB_DETAILS = "/getguideweb";//根据攻略id获得某一个web攻略
	public static final String URL_SEARCH_FOR_KEY = "/getexplore";//搜索获取特定的攻略列表
	public static final String URL_PAGE_COVER = "/getcover";//获得首页的cover
	public static final String URL_SEARCH_TUIJIAN = "/getexplorerecommand";//获得搜索页面的推荐
	/**
	 * An absolute URL, used as it stands by getQQWeiBoAccessToken. It is never prefixed with
	 * URL_SITE_ROOT, so setSiteRootUrl does not affect it.
	 */
	public static final String URL_QQWEIBO_ACCESS_TOLEN = "https://open.t.qq.com/cgi-bin/oauth2/authorize";//腾讯微博鉴权
	public static final String URL_USER_INFO = "/getuserinfobyid";//根据用户id获取用户信息
	public static final String URL_USER_GONGLUO_LIST = "/getguidelistbyuid";//根据用户id获取某个用户的所有攻略列表
	public static final String URL_USER_MODIFY_INFO = "/edituser";//更改用户信息
	public static final String URL_SEND_COMMENT = "/setComment";//发送评论
	public static final String URL_MESSAGE_COMMENT = "/getmessagecomment";//获取用户收到的评论列表
	public static final String URL_MESSAGE = "/getmessage";//获取用户通知消息
	public static final String URL_COLLECTION = "/getFavoriteGuide";//获取收藏列表
	public static final String URL_GUANZHUANDFENSI = "/getuserlist";//获取关注列表&粉丝列表
	public static final String URL_COLLECTIONANDCANCEL = "/setFavoriteGuide";//收藏&取消收藏
	public static final String URL_GUANZHUANDCANCEL = "/setfollow";//关注&取消关注
	public static final String URL_GONGLUO_COMMENT = "/getcommentlist";//评论列表
	public static final String URL_GONGLUO_HUIFU ="/setReply";//回复评论
	public static final String URL_XINGCHENG = "/getguidetrip";//获取行程
	
	/**
	 * A fixed protocol value, sent as version= on every site request and as a path segment of the
	 * config URL. It is separate from vsersionName, which is read from the installed package.
	 */
	public static final String VERSION   = "1";
	/**
	 * Sent as device= on every site request. It also forms the first path segment of the config
	 * URL and the prefix of andVersion.
	 */
	public static final String DEVICE    = "android";
	public static final String APPNAME   = "DemoTripApp";
	/**
	 * 5 * 1000 = 5000 milliseconds. It is applied separately to the connection timeout and the
	 * socket read timeout, so one request can wait up to about 5 s to connect and then up to 5 s
	 * between reads. It is also passed to the upload calls.
	 */
	public static final int TIMEOUT = 5 * 1000;
	
	/**
	 * Set by the constructor from Tools.getAppVersionName.
	 */
	public static String vsersionName;
	/**
	 * Has the form DEVICE/version/. For example, a version name "2.1" gives "android/2.1/".
	 */
	public static String andVersion;
	
	/**
	 * One HttpParams object is shared by every DefaultHttpClient that the helper methods create.
	 * That is how each GET and POST gets the same two timeouts.
	 */
	private HttpParams httpParames;
	/**
	 * Starts as "" so that getAppConfigUrl called before initByActivity still forms a URL, just
	 * without the statistics segment.
	 */
	private String serverTongzhiString;
	
	/**
	 * Must run before any request, because httpParames is only created here. Each helper would
	 * pass null to DefaultHttpClient without it.
	 */
	public ClientModel(TheApplication the){
		httpParames = new BasicHttpParams();
		// The connection timeout bounds how long opening the socket may take.
		HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);
		// The socket timeout bounds how long a read may wait for data. A slow server therefore
		// fails with an IOException rather than blocking the caller.
		HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT);
		serverTongzhiString = "";
		
		// Tools.getAppVersionName receives the application object, so the version is known before
		// any Activity exists.
		vsersionName = Tools.getAppVersionName(the);
		andVersion = DEVICE + "/" + vsersionName + "/";
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "ClientModel is inited !");
	}
	
	public void setSiteRootUrl(Activity act) {
		try {
			ApplicationInfo appInfo = act.getPackageManager()
					.getApplicationInfo(act.getPackageName(),
							PackageManager.GET_META_DATA);
			// The lookup is for the calling app's own package, and any failure is caught below.
			if (null != appInfo){
				Bundle bundle = appInfo.metaData;
				if (null != bundle){
					// getString gives null when the key is absent. The emptiness check below then
					// rejects it.
					String siteUrl = bundle.getString("URL_SITE_ROOT");
					if (!SclTools.isEmpty(siteUrl) && 
							siteUrl.startsWith("http://")){
						URL_SITE_ROOT = siteUrl;
					}
				}
			}	
		} catch (PackageManager.NameNotFoundException e) {
			// The stack trace is printed and the method returns with URL_SITE_ROOT untouched.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds serverTongzhiString as channel|appVersion|osVersion, URL-encoded and ending in "/",
	 * for getAppConfigUrl to insert. For example, channel "store", version "1.2" and Android "4.4"
	 * give "store%7C1.2%7C4.4/". When the app has no meta-data bundle, the channel part stays "",
	 * giving "%7C1.2%7C4.4/".
	 */
	public void initByActivity(Activity act) {
		try {
			// The default is used when appInfo or its metaData bundle is null.
			String chaneInfo = "";
			ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != appInfo) {
				Bundle meta = appInfo.metaData;
				if (null != meta) {
					// Read from the "UMENG_CHANNEL" meta-data key.
					chaneInfo = meta.getString("UMENG_CHANNEL");
				}
			}

			// This version comes from the Activity's package manager, while vsersionName came from
			// Tools.getAppVersionName in the constructor. Only this value goes into the statistics
			// string.
			String version = act.getPackageManager().getPackageInfo(act.getPackageName(), 2).versionName;
			String osVersion = Build.VERSION.RELEASE;

			// The field is assigned only after every lookup has succeeded. If a
			// NameNotFoundException is thrown, the previous value stays, which is "" on a first
			// call.
			serverTongzhiString = chaneInfo + "|" + version + "|" + osVersion;
			// Encoding happens before the slash is appended, so "|" becomes "%7C" while the
			// trailing "/" stays a real path separator in the config URL.
			serverTongzhiString = URLEncoder.encode(serverTongzhiString) + "/";

			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "ServerTongjiString = " + serverTongzhiString);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs a plain GET and decodes the body as UTF-8 with EntityUtils. Each call makes its own
	 * DefaultHttpClient with the shared timeouts. Network and protocol errors propagate to the
	 * caller after the finally block runs.
	 */
	public String httpGet(String url) throws IllegalStateException, IOException {
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParames);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);

			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} finally {
			// Shutting down the client's connection manager releases its connection on every path.
			// That includes a read that throws, so no sockets are left open by the one-off client.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Same as httpGet but invites a gzip-encoded reply. The body is turned into text by
	 * SclHttpUtil.httpEntityToString instead of EntityUtils. Every GET-based API method in this
	 * class goes through here.
	 */
	public String httpGetForGzip(String url) throws IllegalStateException,
			IOException {
		HttpGet httpGet = new HttpGet(url);
		// The header only invites compression; the server may still reply uncompressed.
		httpGet.addHeader("Accept-Encoding", "gzip");
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParames);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);

			return SclHttpUtil.httpEntityToString(httpResponse.getEntity());
		} finally {
			// The one-off client is released whether the request succeeds or throws.
			httpClient.getConnectionManager().shutdown();
		}
	}

	// form is sent as the POST body (application/x-www-form-urlencoded), so it stays out of the URL
	public String httpPostForGzip(String url, String form) throws IllegalStateException,
			IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Accept-Encoding", "gzip");
		// The form text is written as UTF-8 bytes.
		StringEntity entity = new StringEntity(form, "UTF-8");
		// Replaces the content type the entity was created with, so the server reads the body as
		// form fields rather than plain text.
		entity.setContentType("application/x-www-form-urlencoded");
		httpPost.setEntity(entity);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParames);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);

			return SclHttpUtil.httpEntityToString(httpResponse.getEntity());
		} finally {
			// The client's connection manager is shut down on every path, as in the GET helpers.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public String getAppConfigUrl() {
		StringBuffer config_url = new StringBuffer("http://config.example/appconfig/");
		config_url.append(DEVICE).append("/");
		config_url.append(VERSION).append("/");
		// Already ends in "/" when set, so no separator is added here before the query.
		config_url.append(serverTongzhiString);
		config_url.append("?appname=").append(APPNAME);
		
		return config_url.toString();
	}

	/**
	 * @param loginParams
	 *            封装了用户信息的LoginParams对象
	 * @return 状态信息
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public LoginResult login(LoginParams loginParams)
			throws ClientProtocolException, IOException {
		// A null parameter object returns null without touching the network. Callers must treat
		// null as "no result", both here and for an empty reply.
		if (loginParams != null) {
			StringBuffer sb_body = new StringBuffer();
			// An empty user name is sent as "username=" with no value. Non-empty values are
			// URL-encoded so that "&" or "=" inside them cannot split or add form fields.
			sb_body.append("username=").append(
					SclTools.isEmpty(loginParams.getUserName()) ? "" : URLEncoder.encode(loginParams.getUserName()));
			sb_body.append("&password=").append(
					SclTools.isEmpty(loginParams.getPassword()) ? "" : URLEncoder.encode(loginParams.getPassword()));
			// VERSION is a constant and is appended without encoding.
			sb_body.append("&version=").append(VERSION);
			sb_body.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));

			// Only the endpoint is logged in debug builds. The credentials travel in the body
			// built above.
			String str_url = URL_SITE_ROOT + URL_LOGIN;
			// the password goes in the POST body, which is not logged
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "Login url : " + str_url);

			// Login is the one request sent as a POST form; the other site calls use GET.
			String result = httpPostForGzip(str_url, sb_body.toString());

			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "Login result : " + result);

			// A null or empty reply returns null. Any other text is handed to LoginResult.
			if (!SclTools.isEmpty(result))
				return new LoginResult(result);
		}
		return null;
	}
	
	/**
	 * Follows login step by step but posts to the register endpoint. The user name goes in the
	 * "email" field, and the reply is wrapped in the same LoginResult type.
	 */
	public LoginResult register(LoginParams loginParams) throws ClientProtocolException, IOException {
		if (loginParams != null) {
			StringBuffer sb_body = new StringBuffer();
			// The same getUserName value that login sends as "username" is sent here as "email".
			sb_body.append("email=").append(SclTools.isEmpty(loginParams.getUserName()) ? "" : URLEncoder.encode(loginParams.getUserName()));
			sb_body.append("&password=").append(SclTools.isEmpty(loginParams.getPassword()) ? "" : URLEncoder.encode(loginParams.getPassword()));
			sb_body.append("&version=").append(VERSION);
			sb_body.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));

			String str_url = URL_SITE_ROOT + URL_REGISTER;
			// the password goes in the POST body, which is not logged
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "Register url : " + str_url);

			String result = httpPostForGzip(str_url, sb_body.toString());

			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "Register result : " + result);
				
			// Empty replies give null, so callers cannot tell an empty response from null
			// parameters.
			if (!SclTools.isEmpty(result))
				return new LoginResult(result);
		}
		return null;
	}
	
	/**
	 * 获取攻略列表
	 * @param gongluoparams 封装了获取攻略列表请求所需参数的对象
	 * @return 获取攻略列表后返回的结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public GongLuoResult getGongluoList(GongLuoParams gongluoparams) throws ClientProtocolException, IOException {
		// The token is read once, before building the URL, so a token change during the request is
		// not seen. An empty token is sent as "token=" with no value. The query parameters are
		// type, offset, length, version, token and device, in that order.
		String token = LoginModle.getUserToken();
		if (gongluoparams != null) {
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_GET_GONGLUO);
			sb_url.append("?type=").append(SclTools.isEmpty(gongluoparams.getType()) ? "" : URLEncoder.encode(gongluoparams.getType()));
			// offset is sent as a URL-encoded string without any numeric check. getSearchForKey
			// handles its offset differently.
			sb_url.append("&offset=").append(SclTools.isEmpty(gongluoparams.getOffset()) ? "" : URLEncoder.encode(gongluoparams.getOffset()));
			// length is appended as getLength returns it, without the emptiness check or
			// URL-encoding used for the string fields.
			sb_url.append("&length=").append(gongluoparams.getLength());
			sb_url.append("&version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "GetGongluoList url : " + str_url);
			
			// The reply is read as text, and only non-empty text is wrapped in a GongLuoResult.
			String result = httpGetForGzip(str_url);
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG,"GongLuoResultList result : " + result);
			
			if (!SclTools.isEmpty(result))
				return new GongLuoResult(result);
		}
			return null;
		}
   
	/**
	 * 获取首页Cover列表
	 * @param pagecoverparams 封装了首页Cover列表请求所需参数的对象
	 * @return 首页Cover列表结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public PageCoverResult getPageCoverList(PageCoverParams pagecoverparams)throws ClientProtocolException, IOException{
		// The parameter object is only checked for null. None of its fields are read, so the query
		// carries just version, token and device.
		String token = LoginModle.getUserToken();
		if (pagecoverparams != null) {
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT + URL_PAGE_COVER);
			sb_url.append("?version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "GetPageCoverList url : " + str_url);
			
			String result = httpGetForGzip(str_url);
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG,"GetPageCoverList result : " + result);
			
			if (!SclTools.isEmpty(result))
				return new PageCoverResult(result);
		}
			return null;
		}
	/**
	 * 创建攻略的请求
	 * @param creategongluoparams封装了创建攻略请求所需参数的对象
	 * @return 创建攻略请求的返回结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public GongLuoResult createGongLuo(CreateGongLuoParams creategongluoparams) throws ClientProtocolException, IOException {
		// Creating a guide is sent as a GET, with type, preface, name and uuid in the query
		// string. Each field is URL-encoded so that spaces and non-ASCII text survive. The reply
		// uses the same GongLuoResult type as the guide list.
		String token = LoginModle.getUserToken();
		if (creategongluoparams != null) {
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_CREATE_GONGLUO);
			sb_url.append("?type=").append(SclTools.isEmpty(creategongluoparams.getType()) ? "" : URLEncoder.encode(creategongluoparams.getType()));
			sb_url.append("&preface=").append(SclTools.isEmpty(creategongluoparams.getPreface()) ? "" : URLEncoder.encode(creategongluoparams.getPreface()));
			sb_url.append("&name=").append(SclTools.isEmpty(creategongluoparams.getName()) ? "" : URLEncoder.encode(creategongluoparams.getName()));
			sb_url.append("&uuid=").append(SclTools.isEmpty(creategongluoparams.getUuid()) ? "" : URLEncoder.encode(creategongluoparams.getUuid()));
			sb_url.append("&version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "CreateGongluoList url : " + str_url);
			
			String result = httpGetForGzip(str_url);
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG,  "CreateLuoResultList result : " + result);
			
			if (!SclTools.isEmpty(result))
				return new GongLuoResult(result);
		}
			return null;
		}
	/**
     * 发布攻略功能
     * 
     * @param faBuGongLuoParams
     *            上传图片所需要的信息
     * @return
     */
	public FaBuGongLuoResult getPostGongLuo(FaBuGongLuoParams faBuGongLuoParams) {
		if (Tools.DEBUG) Log.i(DEBUG_TAG, "getPostGongLuo content : " + faBuGongLuoParams.getPostJSONObject().toString());
		// The token is read inside the null check, unlike the GET methods, which read it first.
		if (faBuGongLuoParams != null) {
			String token = LoginModle.getUserToken();
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT + URL_FABU_GONGLUO);
			sb_url.append("?version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			// The query string carries only version, token and device. The guide content itself is
			// uploaded in the body below.
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "getPostGongLuo url :" + str_url);
			// The upload goes through Tools.uploadBitmapToHttpServer rather than the HttpClient
			// helpers, so the shared httpParames does not apply. It sends the JSON text from
			// getPostJSONObject together with an image stream opened from getImagePath, and passes
			// TIMEOUT explicitly.
			String result = Tools.uploadBitmapToHttpServer(str_url,faBuGongLuoParams.getPostJSONObject().toString(),Tools.getSendImageInputStream(faBuGongLuoParams.getImagePath()),TIMEOUT);
			if (Tools.DEBUG) Log.i(DEBUG_TAG, "params.getiamgepath() :" + faBuGongLuoParams.getImagePath());
			// As with the GET methods, only a non-empty reply becomes a result; otherwise null is
			// returned.
			if (!SclTools.isEmpty(result)) {
				if (Tools.DEBUG)
					Log.i(DEBUG_TAG, "getPostGongLuo result :" + result);

				return new FaBuGongLuoResult(result);
			}
		}
		return null;
	}
	
	/**
	 * 根据id获得某一个攻略的详细信息
	 * @param gongluomobiledetailsparams 封装了获取某一个攻略详细信息请求所需参数的对象
	 * @return 获取某一个攻略详细信息的返回结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public GongLuoMobileDetailsResult getGongLuoMobileDetails (GongLuoMobileDetailsParams gongluomobiledetailsparams)throws ClientProtocolException, IOException{
		// Fetches one guide by id. An empty id is sent as "id=" with no value, and what the server
		// does then is left to it.
		String token = LoginModle.getUserToken();
		if (gongluomobiledetailsparams != null) {
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_FABU_GONGLUO_MOBILE_DETAILS);
			sb_url.append("?id=").append(SclTools.isEmpty(gongluomobiledetailsparams.getGongLuoId()) ? "" : URLEncoder.encode(gongluomobiledetailsparams.getGongLuoId()));
			sb_url.append("&version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "getGongLuoMobileDetails url : " + str_url);
			
			String result = httpGetForGzip(str_url);
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG,  "getGongLuoMobileDetails result : " + result);
			
			if (!SclTools.isEmpty(result))
				return new GongLuoMobileDetailsResult(result);
		}
			return null;
		}
	/**
	 * 得到某个攻略的web端内容
	 * @param gongluowebdetailsparams  封装了获取某个攻略的web端内容请求所需参数的对象
	 * @return 获取某个攻略的web端内容的返回结果
	 * @throws ClientProtocolException
	 * @throws IOException	
	 */
	public GongLuoWebDetailsResult getGongLuoWebDetails (GongLuoWebDetailsParams gongluowebdetailsparams)throws ClientProtocolException, IOException{
		// Built the same way as getGongLuoMobileDetails, with the same id parameter. Only the
		// endpoint and the result type differ.
		String token = LoginModle.getUserToken();
		if (gongluowebdetailsparams != null) {
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_FABU_GONGLUO_WEB_DETAILS);
			sb_url.append("?id=").append(SclTools.isEmpty(gongluowebdetailsparams.getGongLuoId()) ? "" : URLEncoder.encode(gongluowebdetailsparams.getGongLuoId()));
			sb_url.append("&version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "getGongLuoWebDetails url : " + str_url);
			
			String result = httpGetForGzip(str_url);
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG,  "getGongLuoWebDetails result : " + result);
			
			if (!SclTools.isEmpty(result))
				return new GongLuoWebDetailsResult(result);
		}
			return null;
		}
	/**
	 * 获取搜索页面的推荐结果
	 * @param searchtuijianparams 封装了搜索页推荐请求所需参数的对象
	 * @return 获取搜索页推荐的返回结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public SearchTuiJianResult getSearchTuiJian(SearchTuiJianParams searchtuijianparams)throws ClientProtocolException, IOException{
		// The parameter object is only checked for null. The request carries version, token and
		// device alone.
		String token = LoginModle.getUserToken();
		if (searchtuijianparams != null) {
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_SEARCH_TUIJIAN);
			sb_url.append("?version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "getSearchTuiJian url : " + str_url);
			
			String result = httpGetForGzip(str_url);
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "getSearchTuiJian result : " + result);
			
			if (!SclTools.isEmpty(result))
				return new SearchTuiJianResult(result);
		}
			return null;
		}
	/**
	 * 搜索获取特定的攻略列表
	 * @param searchforkeyparams 封装了搜索请求的对象
	 * @return 
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public GongLuoResult getSearchForKey(SearchForKeyParams searchforkeyparams)throws ClientProtocolException, IOException{
		// Searches with type, keyword, offset and length. Unlike the other list methods, the
		// offset is first parsed as an integer.
		String token = LoginModle.getUserToken();
		if (searchforkeyparams != null) {
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_SEARCH_FOR_KEY);
			sb_url.append("?type=").append(SclTools.isEmpty(searchforkeyparams.getType()) ? "" : URLEncoder.encode(searchforkeyparams.getType()));
			// The keyword is URL-encoded, so a search such as "Great Wall" is sent as
			// "Great+Wall".
			sb_url.append("&keyword=").append(SclTools.isEmpty(searchforkeyparams.getKeyWord()) ? "" : URLEncoder.encode(searchforkeyparams.getKeyWord()));
			try{
			// Parsing normalises the offset. "20" gives "&offset=20", while null, "abc" or " 5"
			// throw inside parseInt and fall through to offset 0.
			int offset = Integer.parseInt(searchforkeyparams.getOffset());
			sb_url.append("&offset=").append(offset);}
			catch(Exception e){
		// Any parse failure restarts the search from the first item instead of failing the whole
		// request.
		sb_url.append("&offset=").append(0);
			}
			// length is appended unencoded, as in the other list methods.
			sb_url.append("&length=").append(searchforkeyparams.getLength());
			sb_url.append("&version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "getSearchForKey url : " + str_url);
			
			String result = httpGetForGzip(str_url);
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG,  "getSearchForKey result : " + result);
			
			if (!SclTools.isEmpty(result))
				return new GongLuoResult(result);
		}
			return null;
		}
	/**
	 * 根据用户id获取用户信息
	 * @param userinfoparams 封装了获得用户信息请求所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public UserInfoResult getUserInfo(UserInfoParams userinfoparams)throws ClientProtocolException, IOException{
		// Fetches a user by uid. The caller's own token is sent as well, so the server can see who
		// is asking.
		String token = LoginModle.getUserToken();
		if (userinfoparams != null) {
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_USER_INFO);
			sb_url.append("?uid=").append(SclTools.isEmpty(userinfoparams.getUid()) ? "" : URLEncoder.encode(userinfoparams.getUid()));
			sb_url.append("&version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "getUserInfo url : " + str_url);
			
			String result = httpGetForGzip(str_url);
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG,  "getUserInfo result : " + result);
			
			if (!SclTools.isEmpty(result))
				return new UserInfoResult(result);
		}
			return null;
		}
	/**
	 * 根据用户id获取某个用户所有的攻略列表
	 * @param usergongluolistparams  封装了获取用户所有的攻略列表请求所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public GongLuoResult getUserGongLuoList(UserGongLuoListParams usergongluolistparams)throws ClientProtocolException, IOException{
		// Same paging parameters as getGongluoList, with uid in place of type. The reply shares
		// the GongLuoResult type.
		String token = LoginModle.getUserToken();
		if (usergongluolistparams != null) {
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_USER_GONGLUO_LIST);
			sb_url.append("?uid=").append(SclTools.isEmpty(usergongluolistparams.getUid()) ? "" : URLEncoder.encode(usergongluolistparams.getUid()));
			sb_url.append("&offset=").append(SclTools.isEmpty(usergongluolistparams.getOffset()) ? "" : URLEncoder.encode(usergongluolistparams.getOffset()));
			sb_url.append("&length=").append(usergongluolistparams.getLength());
			sb_url.append("&version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "getUserGongLuoList url : " + str_url);
			
			String result = httpGetForGzip(str_url);
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG,  "getUserGongLuoList result : " + result);
			
			if (!SclTools.isEmpty(result))
				return new GongLuoResult(result);
		}
			return null;
		}
	
	/**
     * 发布用户信息修改功能
     * 
     * @param usermodifyinfoparams
     *            上传图片所需要的信息
     * @return
     */
	public UserInfoResult getPostUserModifyInfo(UserModifyInfoParams usermodifyinfoparams) {
		if (Tools.DEBUG) Log.i(DEBUG_TAG, "getPostGongLuo content : " + usermodifyinfoparams.getJSONObj().toString());
		if (usermodifyinfoparams != null) {
			// The token is read only after the null check, which guards every step that follows.
			String token = LoginModle.getUserToken();
			StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT + URL_USER_MODIFY_INFO);
			sb_url.append("?version=").append(VERSION);
			sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
			sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "getPostModifyInfo url :" + str_url + " imagePath = " + usermodifyinfoparams.getImagePath());
			// Same upload route as getPostGongLuo. The body is the JSON from getJSONObj plus the
			// image from getImagePath, and the reply is read back as the updated user information.
			String result = Tools.uploadBitmapToHttpServer(str_url,usermodifyinfoparams.getJSONObj().toString(),Tools.getSendImageInputStream(usermodifyinfoparams.getImagePath()),TIMEOUT);
			if (!SclTools.isEmpty(result)) {
				if (Tools.DEBUG)
					Log.i(DEBUG_TAG, "getPostModifyInfo result :" + result);

				// The edit endpoint's reply is wrapped as a UserInfoResult, the same type that
				// getUserInfo returns.
				return new UserInfoResult(result);
			}
		}
		return null;
	}
	/**
	 * 获取收藏的列表
	 * @param collectionlistparams 封装了获取收藏列表请求所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public GongLuoResult getCollectionList(CollectionListParams collectionlistparams)throws ClientProtocolException, IOException{
	// Lists favourites for uid with offset and length paging. The reply reuses GongLuoResult.
	String token = LoginModle.getUserToken();
	if (collectionlistparams != null) {
		StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_COLLECTION);
		sb_url.append("?uid=").append(SclTools.isEmpty(collectionlistparams.getUid()) ? "" : URLEncoder.encode(collectionlistparams.getUid()));
		sb_url.append("&offset=").append(SclTools.isEmpty(collectionlistparams.getOffset()) ? "" : URLEncoder.encode(collectionlistparams.getOffset()));
		sb_url.append("&length=").append(collectionlistparams.getLength());
		sb_url.append("&version=").append(VERSION);
		sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
		sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
		
		String str_url = sb_url.toString();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "getCollectionList url : " + str_url);
		
		String result = httpGetForGzip(str_url);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG,  "getCollectionList result : " + result);
		
		if (!SclTools.isEmpty(result))
			return new GongLuoResult(result);
	}
		return null;
	}
	
	/**
	 * 获取关注列表&粉丝列表
	 * @param guanzhuandfensilistparams 封装了获取关注&粉丝列表请求所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public GongLuoResult getGuanZhuAndFenSiList(GuanZhuAndFenSiListParams guanzhuandfensilistparams)throws ClientProtocolException, IOException{
	// One endpoint serves both the following list and the fan list. The type value, appended
	// unencoded, selects which one is returned.
	String token = LoginModle.getUserToken();
	if (guanzhuandfensilistparams != null) {
		StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_GUANZHUANDFENSI);
		sb_url.append("?uid=").append(SclTools.isEmpty(guanzhuandfensilistparams.getUid()) ? "" : URLEncoder.encode(guanzhuandfensilistparams.getUid()));
		// type is appended as getType returns it, with no emptiness check or encoding.
		sb_url.append("&type=").append(guanzhuandfensilistparams.getType());
		sb_url.append("&offset=").append(SclTools.isEmpty(guanzhuandfensilistparams.getOffset()) ? "" : URLEncoder.encode(guanzhuandfensilistparams.getOffset()));
		sb_url.append("&length=").append(guanzhuandfensilistparams.getLength());
		sb_url.append("&version=").append(VERSION);
		sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
		sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
		
		String str_url = sb_url.toString();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "getGuanZhuAndFenSiList url : " + str_url);
		
		String result = httpGetForGzip(str_url);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG,  "getGuanZhuAndFenSiList result : " + result);
		
		if (!SclTools.isEmpty(result))
			return new GongLuoResult(result);
	}
		return null;
	}
	
	/**
	 * 收藏&取消收藏
	 * @param collectionandcancelparams 封装了收藏&取消收藏请求所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CollectinAndCancelResult getCollectionAndCancel(CollectionAndCancelParams collectionandcancelparams)throws ClientProtocolException, IOException{
	// A single GET both adds and cancels a favourite. id selects the guide, and type and operation
	// are appended unencoded as returned.
	String token = LoginModle.getUserToken();
	if (collectionandcancelparams != null) {
		StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_COLLECTIONANDCANCEL);
		sb_url.append("?id=").append(SclTools.isEmpty(collectionandcancelparams.getId()) ? "" : URLEncoder.encode(collectionandcancelparams.getId()));
		sb_url.append("&type=").append(collectionandcancelparams.getType());
		// The operation value decides whether this call adds or cancels the favourite.
		sb_url.append("&operation=").append(collectionandcancelparams.getOperation());
		sb_url.append("&version=").append(VERSION);
		sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
		sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
		
		String str_url = sb_url.toString();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "getCollectionAndCancel url : " + str_url);
		
		String result = httpGetForGzip(str_url);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG,  "getCollectionAndCancel result : " + result);
		
		if (!SclTools.isEmpty(result))
			return new CollectinAndCancelResult(result);
	}
		return null;
	}
	
	/**
	 * 关注&取消关注
	 * @param guanzhuandcancelparams 封装了关注&取消关注请求所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public GuanZhuAndCancelResult getGuanZhuAndCancel(GuanZhuAndCancelParams guanzhuandcancelparams)throws ClientProtocolException, IOException{
	// The value from getId() is sent under the parameter name "uid", and operation chooses between
	// follow and cancel.
	String token = LoginModle.getUserToken();
	if (guanzhuandcancelparams != null) {
		StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_GUANZHUANDCANCEL);
		sb_url.append("?uid=").append(SclTools.isEmpty(guanzhuandcancelparams.getId()) ? "" : URLEncoder.encode(guanzhuandcancelparams.getId()));
		sb_url.append("&operation=").append(guanzhuandcancelparams.getOperation());
		sb_url.append("&version=").append(VERSION);
		sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
		sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
		
		String str_url = sb_url.toString();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "getGuanZhuAndCancel url : " + str_url);
		
		String result = httpGetForGzip(str_url);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG,  "getGuanZhuAndCancel result : " + result);
		
		if (!SclTools.isEmpty(result))
			return new GuanZhuAndCancelResult(result);
	}
		return null;
	}
	
	/**
	 * 获取通知消息
	 * @param messageparams 封装了获取消息请求所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public MessageResult getMessage(MessageParams messageparams)throws ClientProtocolException, IOException{
	// The parameter object is only checked for null. The request identifies the user only through
	// the token.
	String token = LoginModle.getUserToken();
	if (messageparams != null) {
		StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_MESSAGE);
		sb_url.append("?version=").append(VERSION);
		sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
		sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
		
		String str_url = sb_url.toString();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "getMessage url : " + str_url);
		
		String result = httpGetForGzip(str_url);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG,  "getMessage result : " + result);
		
		if (!SclTools.isEmpty(result))
			return new MessageResult(result);
	}
		return null;
	}
	
	/**
	 * 获取行程
	 * @param xingchengparams 封装了获取行程请求所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public XingChengResult getXingCheng(XingChengParams xingchengparams)throws ClientProtocolException, IOException{
	// Fetches a trip by id. The id is URL-encoded, and an empty id is sent as "id=".
	String token = LoginModle.getUserToken();
	if (xingchengparams != null) {
		StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_XINGCHENG);
		sb_url.append("?id=").append(SclTools.isEmpty(xingchengparams.getId()) ? "" : URLEncoder.encode(xingchengparams.getId()));
		sb_url.append("&version=").append(VERSION);
		sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
		sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
		
		String str_url = sb_url.toString();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "getXingCheng url : " + str_url);
		
		String result = httpGetForGzip(str_url);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG,  "getXingCheng result : " + result);
		
		if (!SclTools.isEmpty(result))
			return new XingChengResult(result);
	}
		return null;
	}
	/**
	 * 获取用户收到的评论列表
	 * @param messagecommentparams 封装了获取用户收到评论列表所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public MessageCommentResult getMessageComment(MessageCommentParams messagecommentparams)throws ClientProtocolException, IOException{
	// Takes paging values only. Besides offset and length, the only identity sent is the token.
	String token = LoginModle.getUserToken();
	if (messagecommentparams != null) {
		StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_MESSAGE_COMMENT);
		sb_url.append("?offset=").append(SclTools.isEmpty(messagecommentparams.getOffset()) ? "" : URLEncoder.encode(messagecommentparams.getOffset()));
		sb_url.append("&length=").append(messagecommentparams.getLength());
		sb_url.append("&version=").append(VERSION);
		sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
		sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
		
		String str_url = sb_url.toString();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "getMessageComment url : " + str_url);
		
		String result = httpGetForGzip(str_url);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG,  "getMessageComment result : " + result);
		
		if (!SclTools.isEmpty(result))
			return new MessageCommentResult(result);
	}
		return null;
	}
	/**
	 * 发送评论
	 * @param sendcommentparams 封装了发送评论所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public SendCommentResult getSendComment(SendCommentParams sendcommentparams)throws ClientProtocolException, IOException{
	// The comment text travels in the GET query string, URL-encoded. Long comments therefore make
	// long URLs, and the full URL, content included, is logged in debug builds.
	String token = LoginModle.getUserToken();
	if (sendcommentparams != null) {
		StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_SEND_COMMENT);
		sb_url.append("?guideid=").append(SclTools.isEmpty(sendcommentparams.getGongLuoId()) ? "" : URLEncoder.encode(sendcommentparams.getGongLuoId()));
		sb_url.append("&content=").append(SclTools.isEmpty(sendcommentparams.getContent()) ? "" : URLEncoder.encode(sendcommentparams.getContent()));
		// guidetype is appended unencoded as getType returns it.
		sb_url.append("&guidetype=").append(sendcommentparams.getType());
		sb_url.append("&version=").append(VERSION);
		sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
		sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
		
		String str_url = sb_url.toString();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "getSendComment url : " + str_url);
		
		String result = httpGetForGzip(str_url);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG,  "getSendComment result : " + result);
		
		if (!SclTools.isEmpty(result))
			return new SendCommentResult(result);
	}
		return null;
	}
	/**
	 * 获取评论列表
	 * @param gongluocommentparams 封装了获取评论列表所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public GongLuoCommentResult getGongLuoComment(GongLuoCommentParams gongluocommentparams)throws ClientProtocolException, IOException{
	// The query parameters are id, offset, length and type, in that order. Only id and offset are
	// checked for emptiness and URL-encoded.
	String token = LoginModle.getUserToken();
	if (gongluocommentparams != null) {
		StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_GONGLUO_COMMENT);
		sb_url.append("?id=").append(SclTools.isEmpty(gongluocommentparams.getId()) ? "" : URLEncoder.encode(gongluocommentparams.getId()));
		sb_url.append("&offset=").append(SclTools.isEmpty(gongluocommentparams.getOffset()) ? "" : URLEncoder.encode(gongluocommentparams.getOffset()));
		sb_url.append("&length=").append(gongluocommentparams.getLength());
		sb_url.append("&type=").append(gongluocommentparams.getType());
		sb_url.append("&version=").append(VERSION);
		sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
		sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
		
		String str_url = sb_url.toString();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "getGongLuoComment url : " + str_url);
		
		String result = httpGetForGzip(str_url);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG,  "getGongLuoComment result : " + result);
		
		if (!SclTools.isEmpty(result))
			return new GongLuoCommentResult(result);
	}
		return null;
	}
	/**
	 * 回复评论
	 * @param gongluohuifuparams 封装了回复评论所需参数的对象
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HuiFuCommentResult getGongLuoHuiFu(GongLuoHuiFuParams gongluohuifuparams)throws ClientProtocolException, IOException{
	// A reply names the guide, the comment being answered and the reply id, plus the text and the
	// guide type. The four string fields are URL-encoded, and an empty one is sent as an empty
	// value.
	String token = LoginModle.getUserToken();
	if (gongluohuifuparams != null) {
		StringBuffer sb_url = new StringBuffer(URL_SITE_ROOT+URL_GONGLUO_HUIFU);
		sb_url.append("?guideid=").append(SclTools.isEmpty(gongluohuifuparams.getGongLuoId()) ? "" : URLEncoder.encode(gongluohuifuparams.getGongLuoId()));
		sb_url.append("&commentid=").append(SclTools.isEmpty(gongluohuifuparams.getCommentId()) ? "" : URLEncoder.encode(gongluohuifuparams.getCommentId()));
		sb_url.append("&replyid=").append(SclTools.isEmpty(gongluohuifuparams.getHuifuId()) ? "" : URLEncoder.encode(gongluohuifuparams.getHuifuId()));
		sb_url.append("&content=").append(SclTools.isEmpty(gongluohuifuparams.getContent()) ? "" : URLEncoder.encode(gongluohuifuparams.getContent()));
		// getGongLuoType is appended unencoded under the name guidetype.
		sb_url.append("&guidetype=").append(gongluohuifuparams.getGongLuoType());
		sb_url.append("&version=").append(VERSION);
		sb_url.append("&token=").append(SclTools.isEmpty(token) ? "" : URLEncoder.encode(token));
		sb_url.append("&device=").append(SclTools.isEmpty(DEVICE) ? "" : URLEncoder.encode(DEVICE));
		
		String str_url = sb_url.toString();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "getGongLuoHuiFu url : " + str_url);
		
		String result = httpGetForGzip(str_url);
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG,  "getGongLuoHuiFu result : " + result);
		
		if (!SclTools.isEmpty(result))
			return new HuiFuCommentResult(result);
	}
		return null;
	}
	/**
	 * 腾讯微博鉴权
	 * @param qqweibotokenparams封装了腾讯微博鉴权请求所需参数的对象
	 * @return 鉴权结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public QQResult getQQWeiBoAccessToken(QQWeiBoAccessTokenParams qqweibotokenparams)throws ClientProtocolException, IOException{
		// Calls the fixed Tencent Weibo authorize URL instead of the site root. It sends no token,
		// version or device. The parameter object is only checked for null, and every query value
		// is a fixed string.
		if (qqweibotokenparams != null) {
			StringBuffer sb_url = new StringBuffer(URL_QQWEIBO_ACCESS_TOLEN);
			sb_url.append("?client_id=").append(URLEncoder.encode("YOUR_QQ_CLIENT_ID"));
			// response_type "token" asks the authorize endpoint for a token directly.
			sb_url.append("&response_type=").append(URLEncoder.encode("token"));
			sb_url.append("&redirect_ur=").append(URLEncoder.encode("tencentauth://auth.qq.com"));
			
			String str_url = sb_url.toString();
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "getQQWeiBoAccessToken url : " + str_url);
			
			// The reply goes through the same gzip-accepting GET helper as the site calls, and
			// only non-empty text is wrapped in a QQResult.
			String result = httpGetForGzip(str_url);
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG,  "getQQWeiBoAccessToken result : " + result);
			
			if (!SclTools.isEmpty(result))
				return new QQResult(result);
		}
			return null;
		}

	
}
