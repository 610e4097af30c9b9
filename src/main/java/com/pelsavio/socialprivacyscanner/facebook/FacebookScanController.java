/*
 * Runs scripted Facebook flows in a WebView, with each flow written as a WebViewManager subclass
 * whose process method reacts to every finished page URL. A caller gets a Builder, which resets
 * the shared flow, parameters and listeners. It then calls setState to bind a flow to the handler,
 * the WebView and the private client, and calls launch to stop the current load and run the flow's
 * start. From then on, TMWebViewClient passes every finished URL to process and every load error
 * to error on the static mState, and records the URL in CURRENT_URL. Flows inject jsLib, call page
 * functions and report outcomes through the optional listeners.
 */
package com.pelsavio.socialprivacyscanner.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

public class FacebookScanController {

	public interface PageFinishedListener {
		public abstract void onPageFinished(String message);
	};

	/**
	 * Told when a flow reaches an outcome. The message is empty in most cases, but LoginMobile can
	 * pass "manual" or "logfail" and ConfigSetting can pass "url_not_found".
	 */
	private PageFinishedListener mPageFinishedListener;
	
	public interface PageStartedListener {
		public abstract void onPageStarted();
	};

	private PageStartedListener mPageStartedListener;
	
	public interface ReceivedErrorListener {
		public abstract void onReceivedError(int errorCode, String description, String failingUrl);
	};

	private ReceivedErrorListener mReceivedErrorListener;
	
	private static final String EMPTY_STRING    = "";
	
	/**
	 * Static and shared by all controllers. It is written after process returns, so inside process
	 * it still holds the previous page's URL. ConfigSetting.start reads it when the WebView
	 * reports no URL.
	 */
	public static String CURRENT_URL	= "";
	
	/**
	 * These URLs are matched with equals or startsWith, so a page whose query string differs by
	 * even one parameter fails an equals test.
	 */
	protected static final String FB_URL_LOGIN				= "http://www.facebook.com/";
	protected static final String FB_URL_LOGIN_FAILED	    = "https://www.facebook.com/login.php?login_attempt=1";
	protected static final String FB_URL_HOMEPAGE			= "http://www.facebook.com/?sk=welcome";
	protected static final String FB_URL_LOGOUT				= "http://www.facebook.com/logout.php";
	protected static final String FB_URL_PRIVACY_SETTINGS	= "https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu";
	protected static final String FB_URL_MESSAGE			= "http://www.facebook.com/?sk=nf";
	protected static final String FB_URL_MESSAGE_RESPONSE	= "http://www.facebook.com/ajax/updatestatus.php";
	
	protected static final String FB_M_URL_LOGIN_FAILED			= "https://m.facebook.com/login.php?refsrc";
	protected static final String FB_M_URL_LOGIN_HTTPS			= "http://m.facebook.com/?refsrc";
	protected static final String FB_M_URL_HOMEPAGE				= "http://m.facebook.com/?_rdr";
	protected static final String FB_M_URL_HOMEPAGE_HTTPS		= "https://m.facebook.com/?_rdr";
	protected static final String FB_M_URL_PRIVACY_SETTINGS		= "https://m.facebook.com/settings/";
	protected static final String FB_M_URL_HOMEPAGE2			= "http://m.facebook.com/home.php?refsrc";
	protected static final String FB_M_URL_DOWNLOAD				= "http://m.facebook.com/download.php";
	protected static final String FB_M_URL_PRIVACY_SETTINGS_2	= "https://www.facebook.com/settings?ref=mb&drop";
	
	public static final String FB_M_URL						= "http://m.facebook.com/";
	public static final String FB_M_URL_HTTPS				= "https://m.facebook.com/";
	protected static final String FB_URL_LOGIN_HTTPS			= "https://www.facebook.com/";
	protected static final String FB_URL_HOMEPAGE_HTTPS			= "https://www.facebook.com/?sk=welcome";
	
	/**
	 * Login redirects whose next parameter carries the desktop privacy settings page; Privacy and
	 * ConfigSetting treat them exactly like that page.
	 */
	protected static final String FB_EXTRA_REDIRECT_HTTP	= "http://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu";
	protected static final String FB_EXTRA_REDIRECT_HTTPS	= "https://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu";
	
	protected static final String M_FB_EXTRA_REDIRECT_HTTP		= "http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr";
	protected static final String M_FB_EXTRA_REDIRECT_HTTPS		= "https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr";
	
	protected static final String BLANK_URL       	= "about:blank";

	
	/**
	 * Forwards WebView callbacks to whichever flow mState holds at that moment. onPageStarted only
	 * logs, so PageStartedListener is fired from each flow's start, not from here.
	 */
	private class TMWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.info("'" + url + "' loaded");
			
			mState.process(url);			
			CURRENT_URL = url;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.info("'" + url + "' loading");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.error("Url: " + failingUrl + "  errorCode:" + errorCode + "  " + description);
			mState.error(errorCode, description, failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);   
		}
		
    }

	/**
	 * Flow parameters keyed by names such as ITEM_ID, CURRENT and MESSAGE. Values are cast to
	 * String when read, so a non-String value makes the reading flow throw ClassCastException. The
	 * map is cleared whenever a Builder is created.
	 */
	private Map<String, Object> mBundle = new HashMap<String, Object>();
	
	/**
	 * Static, so the flow set by the latest Builder of any controller is the one every client
	 * forwards to.
	 */
	private static WebViewManager mState;
	private WebView mWebView;
	private Context mContext;
	private Handler mHandler;
	private TMWebViewClient mClient;
	
	
	public FacebookScanController(Context context, Handler handler) {
		
		// Leaves mWebView null; setState later passes that value to the flow.
		this(context, null, handler);
		
	}

	public FacebookScanController(Context context, WebView webView, Handler handler) {
		
		this.mContext = context;
		this.mWebView = webView;
		mHandler = handler;
		
		// Cookies are enabled and the sync manager created before any flow loads a page, so the
		// login session carries over from one flow to the next; createInstance must run before
		// getInstance.
		WebViewManager.setContext(mContext);
		
		CookieManager.getInstance().setAcceptCookie(true);
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
		
		// One client per controller, handed to the WebView only when setState runs.
		mClient = new TMWebViewClient();
		Logger.info( "FacebookScanController constructing");
	}
	
	public Builder getBuilder() {		
		return new Builder();
	}
	
	public WebViewManager getState() {
		return mState;
	}
	
	/**
	 * Creating a Builder drops the previous flow, parameters and all three listeners. setState
	 * must be called before launch, because launch calls start on mState.
	 */
	public class Builder {
				
		private Builder() {
			
			mState = null;
			mBundle.clear();
			mPageStartedListener = null;
			mPageFinishedListener = null;	
			mReceivedErrorListener = null;
			Logger.info( "FacebookScanController builder constructing");
		}
		
		/**
		 * Replaces rather than appends; only one listener of each kind is held.
		 */
		public Builder addPageFinishedListener(PageFinishedListener listener) {
			mPageFinishedListener = listener;
			return this;
		}
		
		public Builder addPageStartedListener(PageStartedListener listener) {
			mPageStartedListener = listener;
			return this;
		}
		
		public Builder addReceivedErrorListener(ReceivedErrorListener listener) {
			mReceivedErrorListener = listener;
			return this;
		}
		
		public void launch() {
			// Halts any load still in progress before start issues its own load.
			mWebView.stopLoading();
			mState.start();
		}
		
		public Builder putParameter(String key, Object data) {
			mBundle.put(key, data);
			return this;
		}
		
		public Builder setState(WebViewManager state) {			
			mState = state;
			mState.setHandler(mHandler);
			mState.setWebView(mWebView, mClient);			
			return this;
		}
		
	}
	
	/**
	 * Desktop login. It loads the https home page, and when that page finishes it injects jsLib
	 * and calls LogonFB with two empty arguments. Reaching the home page or the http root counts
	 * as success.
	 */
	public class Login extends WebViewManager {

		/**
		 * Set by error. Once it is non-zero, the next finished page sends one empty message and
		 * drops the listener, and no later page reaches the other branches.
		 */
		private int _errorCode = 0;
		
		@Override
		public void error(int errorCode, String description, String failingUrl) {
			Logger.info( "login error occur! " + description);
			
			_errorCode = errorCode;
			
			if (mReceivedErrorListener != null) {
				mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
			}
		}

		@Override
		public void process(String url) {
			
			if (_errorCode != 0) {
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
		        	mPageFinishedListener = null;  
		        }
			}
			else if (url.equals(FB_URL_LOGIN_HTTPS)) {    			
				Logger.info( "script login");
								
				// evaluateJavascript exists from API 19; older versions hand jsLib to loadUrl
				// instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
	                    @Override
	                    public void onReceiveValue(String s) {
	                    	Logger.info( "onReceiveValue value=" + s);
	                    }
	                });
				}
				else {
					WEB_VIEW.loadUrl(jsLib);
				}
				
				// Issued on the same page right after jsLib is injected.
				WEB_VIEW.loadUrl("javascript:LogonFB('', '')");
    		}
			else if (url.equals(FB_URL_LOGIN_FAILED)) {				
				// A failed login is only logged; no listener is called, so the caller receives no
				// message for it.
				Logger.info( "login fail");					
			}
			else if (url.equals(FB_URL_HOMEPAGE)
					|| url.equals(FB_URL_HOMEPAGE_HTTPS)
					|| url.equals(FB_URL_LOGIN)) {
				
				Logger.info( "login success");
				
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
		        }				
    		}
		}

		@Override
		public void start() {
			if (mPageStartedListener != null) {
				mPageStartedListener.onPageStarted();
			}
			
			WEB_VIEW.loadUrl(FB_URL_LOGIN_HTTPS);
		}
	}
	
	/**
	 * Login where the user types the credentials. start sets the default user agent and loads the
	 * https desktop root, then each finished URL is classified by prefix. The mobile login page
	 * sends "manual". The mobile home pages and the home.php or download.php pages send an empty
	 * message. A failed-login page sends "logfail".
	 */
	public class LoginMobile extends WebViewManager {

		private int _errorCode = 0;
		
		@Override
		public void error(int errorCode, String description, String failingUrl) {
			Logger.info( "login error occur! " + description);
			
			_errorCode = errorCode;
			
			if (mReceivedErrorListener != null) {
				mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
			}
		}

		@Override
		public void process(String url) {
			
			if (_errorCode != 0) {
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
		        	mPageFinishedListener = null;  
		        }
			}
			else if (url.startsWith(FB_M_URL_LOGIN_HTTPS)) {
				Logger.info( "manual login");
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished("manual");
		        }
				
			}
			else if (url.equals(FB_M_URL_HOMEPAGE) || url.equals(FB_M_URL_HOMEPAGE_HTTPS)) {
				Logger.info( "already sign in");
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
		        }
				
			}
			else if (url.startsWith(FB_M_URL_LOGIN_FAILED) && url.endsWith("rdr")
					&& url.indexOf("signup_layout") > 0) {
				Logger.info( "login fail");
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished("logfail");
		        }
			}
			else if (url.startsWith(FB_M_URL_HOMEPAGE2) || url.startsWith(FB_M_URL_DOWNLOAD)) {
				Logger.info( "manual login sucess");
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
		        }
			}
		}

		@Override
		public void start() {
			if (mPageStartedListener != null) {
				mPageStartedListener.onPageStarted();
			}
			
			setDefaultWebViewUserAgent();
			WEB_VIEW.loadUrl(FB_URL_LOGIN_HTTPS);
		}

		
	}
	
	/**
	 * Privacy scan, starting at the mobile settings page. On the desktop settings page, or its
	 * redirects, it injects jsLib and calls TriggerScan. Any other m.facebook URL switches to the
	 * Galaxy Nexus user agent and either runs TriggerMFBScan or reloads the mobile settings page.
	 * The listener is told as soon as the script call is issued, not when the script finishes.
	 */
	public class Privacy extends WebViewManager {

		@Override
		public void error(int errorCode, String description, String failingUrl) {
			Logger.info( "privacy error occur! " + description);
			
			if (mReceivedErrorListener != null) {
				mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
			}
		}

		@Override
		public void process(String url) {
			
			if (url.equals(FB_URL_PRIVACY_SETTINGS) || url.equals(FB_EXTRA_REDIRECT_HTTP)
					|| url.equals(FB_EXTRA_REDIRECT_HTTPS)) {
				Logger.info( "scan privacy");
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
	                    @Override
	                    public void onReceiveValue(String s) {
	                    	Logger.info( "onReceiveValue value=" + s);
	                    }
	                });
				}
				else {
					WEB_VIEW.loadUrl(jsLib);
				}
				WEB_VIEW.loadUrl("javascript:TriggerScan();");
				
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
		        }
			}
			else if (url.startsWith(FB_M_URL) || url.startsWith(FB_M_URL_HTTPS))
			{									
					Logger.info( "not correct url, redirct to mFB");
					setGalaxyNexusWebViewUserAgent();						
					
					if (url.startsWith(FB_M_URL_PRIVACY_SETTINGS) || url.startsWith(M_FB_EXTRA_REDIRECT_HTTP)
							|| url.startsWith(M_FB_EXTRA_REDIRECT_HTTPS)) {
						Logger.info( "scan mFB privacy");
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
			                    @Override
			                    public void onReceiveValue(String s) {
			                    	Logger.info( "onReceiveValue value=" + s);
			                    }
			                });
						}
						else {
							WEB_VIEW.loadUrl(jsLib);
						}
						
						WEB_VIEW.loadUrl("javascript:TriggerMFBScan();");		
						
						if (mPageFinishedListener != null) {
				        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
				        }
					}
					else {
						// The listener hears an empty message before any scan runs. The reload
						// comes back through process, matches the settings prefix above, and then
						// triggers the scan.
						WEB_VIEW.loadUrl(FB_M_URL_PRIVACY_SETTINGS);	
						
						if (mPageFinishedListener != null) {
				        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
				        }
					}
			}
			else {
				Logger.info( "not match setting page " + url);
			}
		}

		@Override
		public void start() {
			if (mPageStartedListener != null) {
				mPageStartedListener.onPageStarted();
			}
			
			WEB_VIEW.loadUrl(FB_M_URL_PRIVACY_SETTINGS);
		}
	}
	
	/**
	 * Applies one setting taken from the ITEM_ID and CURRENT parameters through SetFBPSetting or
	 * SetMFBPSetting. itemId is quoted, but current is inserted unquoted, so a value "1" reaches
	 * the script as the number 1. A missing item id becomes the text 'null'.
	 */
	public class ConfigSetting extends WebViewManager {
		
		/**
		 * Keys into mBundle; supply their values with putParameter before launch.
		 */
		public final String ITEM_ID = "itemId";
		public final String CURRENT = "current";
		
		@Override
		public void error(int errorCode, String description, String failingUrl) {
			Logger.info( "config setting error occur! " + description);
		}

		@Override
		public void process(String url) {
			
			// The desktop branch never calls the listener, unlike the mobile branches below.
			if (url.equals(FB_URL_PRIVACY_SETTINGS) || url.equals(FB_EXTRA_REDIRECT_HTTP)
					|| url.equals(FB_EXTRA_REDIRECT_HTTPS)) {
				
				String itemId = (String) mBundle.get(ITEM_ID);
				String current = (String) mBundle.get(CURRENT);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
	                    @Override
	                    public void onReceiveValue(String s) {
	                    	Logger.info( "onReceiveValue value=" + s);
	                    }
	                });
				}
				else {
					WEB_VIEW.loadUrl(jsLib);
				}		
				
				WEB_VIEW.loadUrl("javascript:SetFBPSetting('" + itemId + "',"		
						+ current + ")");
			}
			else if (url.startsWith(FB_M_URL) || url.startsWith(FB_M_URL_HTTPS)
					|| url.startsWith(FB_M_URL_PRIVACY_SETTINGS_2))
			{									
					Logger.info( "config setting but not correct url, redirct to mFB");
					
					String itemId = (String) mBundle.get(ITEM_ID);
					String current = (String) mBundle.get(CURRENT);
					
					// This is an equals test, so a settings URL with anything appended falls to
					// the else branch and reloads the exact settings URL.
					if (url.equals(FB_M_URL_PRIVACY_SETTINGS) || url.startsWith(M_FB_EXTRA_REDIRECT_HTTP)
							|| url.startsWith(M_FB_EXTRA_REDIRECT_HTTPS)) {
						Logger.info( "config mFB privacy");
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
			                    @Override
			                    public void onReceiveValue(String s) {
			                    	Logger.info( "onReceiveValue value=" + s);
			                    }
			                });
						}
						else {
							WEB_VIEW.loadUrl(jsLib);
						}						
						
						WEB_VIEW.loadUrl("javascript:SetMFBPSetting("
								+ "'" + itemId + "',"
								+ current + ")");		
						
						if (mPageFinishedListener != null) {
				        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
				        }
					}
					else {
						setGalaxyNexusWebViewUserAgent();
						WEB_VIEW.loadUrl(FB_M_URL_PRIVACY_SETTINGS);
						
						if (mPageFinishedListener != null) {
				        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
				        }
					}
			}
			else {
				// Every URL matching neither the desktop settings pages nor the mobile prefixes
				// reports "url_not_found".
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished("url_not_found");  
		        }
			}
		}

		@Override
		public void start() {
			// If the WebView already shows a page, the setting is applied there with no reload,
			// and the mobile function is chosen by URL prefix. With no page, a settings page is
			// loaded, and process applies the setting when it finishes.
			String url = WEB_VIEW.getUrl();
			Logger.debug("current url: " + url);
			if (url != null) {
				String itemId = (String) mBundle.get(ITEM_ID);
				String current = (String) mBundle.get(CURRENT);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
	                    @Override
	                    public void onReceiveValue(String s) {
	                    	Logger.info( "onReceiveValue value=" + s);
	                    }
	                });
				}
				else {
					WEB_VIEW.loadUrl(jsLib);
				}
								
				if (url.startsWith(FB_M_URL) || url.startsWith(FB_M_URL_HTTPS)) {
					Logger.debug("SetMFBPSetting");
					WEB_VIEW.loadUrl("javascript:SetMFBPSetting('" + itemId + "',"		
							+ current + ")");
				}
				else {
					Logger.debug("SetFBPSetting");
					WEB_VIEW.loadUrl("javascript:SetFBPSetting('" + itemId + "',"		
							+ current + ")");
				}
			}
			else {				
				// When the last finished URL was mobile, this loads the desktop settings page with
				// the Galaxy Nexus agent; otherwise it loads the mobile settings page.
				if (CURRENT_URL.startsWith(FB_M_URL) || CURRENT_URL.startsWith(FB_M_URL_HTTPS))
				{
					setGalaxyNexusWebViewUserAgent();
					WEB_VIEW.loadUrl(FB_URL_PRIVACY_SETTINGS);
				}
				else {	
					WEB_VIEW.loadUrl(FB_M_URL_PRIVACY_SETTINGS);
				}
			}
		}
		
	}

	/**
	 * Posts the MESSAGE parameter from the news feed page. The post response URL leads on to the
	 * desktop privacy page, where the listener is told. start does not fire PageStartedListener,
	 * and error does not reach ReceivedErrorListener.
	 */
	public class PostWall extends WebViewManager {
		
		public final String MESSAGE = "message";

		@Override
		public void error(int errorCode, String description, String failingUrl) {
			Logger.info( "posting error occur! " + description);
		}

		@Override
		public void process(String url) {
			
			if (url.equals(FB_URL_MESSAGE)) {				
				
				String message = (String) mBundle.get(MESSAGE);
				
				Logger.info( "posting message " + message);	
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
	                    @Override
	                    public void onReceiveValue(String s) {
	                    	Logger.info( "onReceiveValue value=" + s);
	                    }
	                });
				}
				else {
					WEB_VIEW.loadUrl(jsLib);
				}
				
				// escape the message so it stays inside the JavaScript string literal
				String escapedMessage = message == null ? null
						: message.replace("\\", "\\\\").replace("'", "\\'");
				// Backslashes are doubled before quotes are escaped, so the backslash added for a
				// quote is not doubled again; for example, it's becomes it\'s. A null message is
				// concatenated as the text null.
				WEB_VIEW.loadUrl("javascript:postonFBWall('" + escapedMessage + "');");
			}
			else if (url.equals(FB_URL_MESSAGE_RESPONSE)) {				
				Logger.info( "redirect to privacy pgae");
				WEB_VIEW.loadUrl(FB_URL_PRIVACY_SETTINGS);				
			}
			else if (url.equals(FB_URL_PRIVACY_SETTINGS)) {
				
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
		        }
			}
		}

		@Override
		public void start() {
			WEB_VIEW.loadUrl(FB_URL_MESSAGE);
    	}		
		
	}
	
	public class Logout extends WebViewManager {
		
		@Override
		public void error(int errorCode, String description, String failingUrl) {
			Logger.info( "logout error occur! " + description);
			if (mReceivedErrorListener != null) {
				mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
			}
		}

		@Override
		public void process(String url) {

			// A logout is recognised by the "stype=lo" marker anywhere in the URL or by the exact
			// logout page.
			if (url.indexOf("stype=lo") != -1 || url.equals(FB_URL_LOGOUT)) {
				Logger.info( "logout sucess");
				WEB_VIEW.clearFormData();
				WEB_VIEW.clearHistory();
				// Clears the form data, history and cache, including disk files; cookies are not
				// touched here.
				WEB_VIEW.clearCache(true);
				if (mPageFinishedListener != null) {
		        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
		        }				
			}
			else if (url.equals(FB_URL_PRIVACY_SETTINGS)) {	
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
	                    @Override
	                    public void onReceiveValue(String s) {
	                    	Logger.info( "onReceiveValue value=" + s);
	                    }
	                });
				}
				else {
					WEB_VIEW.loadUrl(jsLib);
				}
				
				// On the desktop privacy page, injects jsLib and runs logout. The page that loads
				// next is checked by the branch above.
				WEB_VIEW.loadUrl("javascript:logout();");
			}
		}

		@Override
		public void start() {
			// There are three cases. If the WebView is already on the logout page, the listener is
			// told at once. If it is on another page, logout runs there. With no page, the desktop
			// privacy page is loaded so that process can run logout.
			String url = WEB_VIEW.getUrl();
			Logger.debug("current url: " + url);
			if (url != null) {
				if (url.equals(FB_URL_LOGOUT)) {
					if (mPageFinishedListener != null) {
			        	mPageFinishedListener.onPageFinished(EMPTY_STRING);
			        }
				}
				else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
		                    @Override
		                    public void onReceiveValue(String s) {
		                    	Logger.info( "onReceiveValue value=" + s);
		                    }
		                });
					}
					else {
						WEB_VIEW.loadUrl(jsLib);
					}
					
					WEB_VIEW.loadUrl("javascript:logout();");
				}
			}
			else {
				WEB_VIEW.loadUrl(FB_URL_PRIVACY_SETTINGS);
			}
		}		
		
	}
}
