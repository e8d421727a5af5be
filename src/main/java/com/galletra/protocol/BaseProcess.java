/*
 * Base for one API call. Subclasses supply the URL, the form parameters and an onResult hook.
 * run() builds the URL with the shared static token and sends the request through HttpClient, or,
 * when getTestResponse returns text, posts that text to the application handler instead of using
 * the network. Each reply goes through parseResult, which stores the raw text, sets the status,
 * calls onResult and refreshes the token. After that the listener gets the requestId.
 */
package com.galletra.protocol;

import android.util.Log;
import android.util.Pair;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.galletra.util.Const;
import com.galletra.util.Logger;
import com.galletra.util.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProcess {
  static final Logger logger = new Logger("protocol");

	// 1: POST, otherwise GET
	protected int getMethod() {
		return 1;
	}

	protected abstract String getRequestUrl();

	protected ArrayList<Pair<String, String>> getInfoParameter() {
		return null;
	}

	/**
	 * Static, so one value is shared by every request of every subclass. It is set by setToken or
	 * by any reply that carries auth.token, and it is appended to each request URL.
	 */
	private static String mToken = null;

	public static void setToken(String value) {
		mToken = value;
	}

  public static boolean isEmptyToken() {
    return mToken == null || mToken.isEmpty();
  }

  public static String getToken() {
    return mToken;
  }

  /**
   * Simple name of the concrete subclass, used only in log lines.
   */
  private final String clazz = getClass().getSimpleName();

  /**
   * Starts at 0. After a reply it holds the server's status, -1 when the reply lacks status or is
   * not JSON, or -1000 after an HTTP failure.
   */
  private int mStatus = 0;
	private String mResult = "";

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int value) {
		mStatus = value;
	}

	/**
	 * Called only when the reply parses and its status is at least 0. A JSONException thrown here
	 * is caught in parseResult and turns the status into -1.
	 */
	protected void onResult(JSONObject result) throws JSONException {
		return;
	}

	/**
	 * Non-empty text returned here replaces the network call with this canned reply.
	 */
	protected String getTestResponse() {
    return null;
	}

	public void run() {
		run(new EmptyResponseListener());
	}

	public void run(ResponseListener listener) {
		run(null, listener);
	}

	/**
	 * requestId is handed back unchanged to listener.onResponse, so one listener can tell several
	 * calls apart.
	 */
	public void run(String requestId, ResponseListener listener) {
		String url = getRequestUrl();
    // URL without the token, used for logging
    final String finalUrl = url;

    StringBuilder sb = new StringBuilder();
    sb.append(url);
    // The token comes first in the query string, so anything addGetParams appends must start with
    // '&'.
    sb.append("?token="); sb.append(mToken);
		addGetParams(sb);
    url = sb.toString();

		if (StringUtils.isEmpty(url)) {
			setStatus(-1);
		} else {
      Pair<RequestParams, String> body = getParam();
      logger.d(String.format("send name:%s url:%s user:%s token:%s",
          clazz, finalUrl, getMyselfWeibo(), isEmptyToken() ? "" : "***"));

      final String testResponse = getTestResponse();
      if (!StringUtils.isEmpty(testResponse)) {
                  // Posting defers the parse and the listener until after run() returns, the same
                  // as with a real request.
                  Const.Application.getHandler().post(new Runnable(){
                      @Override
                      public void run() {
                          logger.d(String.format("recv test name:%s url:%s result:%s",
                                  clazz, finalUrl, testResponse));
                          parseResult(testResponse);
                          listener.onResponse(requestId);
                      }
                  });
      } else {
    		ResponseHandlerInterface responseHandler = new AsyncHttpResponseHandler() {
    			@Override
    			public void onSuccess(int status, Header[] headers, byte[] body) {

                  // new String(bytes) decodes with the platform default charset.
                  String res = new String(body);

                logger.d(String.format("recv name:%s url:%s\n\t\tresult:%s",
                        clazz, finalUrl, res));
                  parseResult(res);
						listener.onResponse(requestId);
    			}

    			@Override
    			public void onFailure(int status, Header[] headers, byte[] body, Throwable e) {
            e.printStackTrace();
                String response = null;
                if (body != null) {
                    response = new String(body);
                }
                logger.d("recv response fail. url:" + finalUrl + ";status code:" + status + ";response:" + response);
    				// -1000 keeps transport failures apart from the -1 of a bad reply. parseResult
    				// is not called, so getResult still returns the previous reply.
    				setStatus(-1000);
    				listener.onResponse(requestId);
    			}
        };

        if (getMethod() == 1) {
          HttpClient.getClient().post(Const.Application, url, body.first, responseHandler);
        } else {
		HttpClient.getClient().get(Const.Application, url, body.first, responseHandler);
        }
      }
		}
	}

  /**
   * Pairs the parameters with their string form, with JSON-escaped slashes "\/" turned back into
   * "/".
   */
  private Pair<RequestParams, String> getParam() {
    RequestParams param = buildParameter();
    String strBody = "";
    if (param != null) {
      strBody = param.toString().replace("\\/", "/");
    }
    return Pair.create(param, strBody);
  }

	/**
	 * When getInfoParameter returns null, there are no parameters. Otherwise keys are added in
	 * list order, and only the key names are logged.
	 */
	private RequestParams buildParameter() {
		ArrayList<Pair<String, String>> list = getInfoParameter();
		if (list == null) {
			return null;
		}
		RequestParams param = new RequestParams();
		for (int i = 0;i < list.size();i++) {
			Log.i("buildParameter()", list.get(i).first);
			param.add(list.get(i).first, list.get(i).second);
		}
		return param;
	}

	public String getResult() {
		return mResult;
	}
	
	/**
	 * Example: {"status":0,"link":"x"} sets status 0 and calls onResult. {"status":-2} sets -2 and
	 * skips onResult. {} sets -1. Text that is not JSON sets -1 through the catch.
	 */
	public void parseResult(String result) {
		mResult = result;
        Log.i("result", result);
		JSONObject json;
		try {
			json = new JSONObject(result);

			if (json.has("status")) {
				setStatus(json.optInt("status"));
				// When the status is negative, onResult is skipped, so subclass result fields keep
				// their earlier values.
				if (mStatus >= 0) {
					onResult(json);
				}
			} else {
				setStatus(-1);
			}
			// The token is refreshed whatever the status, and it affects every later request.
			if (json.has("auth")) {
				mToken = json.optJSONObject("auth").optString("token");
			}
		} catch (JSONException e) {
			e.printStackTrace();

			setStatus(-1);
		}
	}

	protected String getMyselfWeibo() {
		return Const.Application.getMyself() == null ? "" : Const.Application.getMyself().getWeibo();
	}

	/**
	 * Appends to the query after "?token=…". Overrides must begin each pair with '&'.
	 */
	protected void addGetParams(StringBuilder sb) {
		return;
	}
}
