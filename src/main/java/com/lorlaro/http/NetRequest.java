/*
 * Templates a synchronous request: each start overload packs its arguments into a Request, and
 * processCore runs it. processCore calls the subclass's request, parses the returned object with
 * the given IModel, and delivers the IData to the INetResponse. Everything runs on the caller's
 * thread.
 */
package com.lorlaro.http;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lorlaro.model.IData;
import com.lorlaro.model.IModel;

public abstract class NetRequest 
{
	private static final String TAG = "NetRequest";

	public void start(Context context, String url, INetResponse res, IModel model)
	{
		Request req = new Request();
		req.context = context;
		req.url = url;
        Log.i(TAG, "request url -> " + req.url);
		req.res = res;
		req.model = model;
		
		processCore(req);
	}
	
	public void start(Context context, String url, INetResponse res, IModel model, Message msg)
	{
		Request req = new Request();
		req.context = context;
		req.url = url;
		req.res = res;
		req.model = model;
		req.msg = msg;
		
		processCore(req);
	}
	
	/**
	 * A call that passes one Message as the extra argument resolves to the Message overload above,
	 * since Java prefers it to varargs.
	 */
	public void start(Context context, String url, INetResponse res, IModel model, Object... params)
	{
		Request req = new Request();
		req.context = context;
		req.url = url;
        Log.i(TAG, "request url -> " + req.url);
		req.res = res;
		req.model = model;
		req.params = params;
		
		processCore(req);
	}
	
	private void processCore(Request req)
	{
		// Without a listener or model, nothing is requested at all.
		if (null == req.res || null == req.model)
		{
			return;
		}
		
		// params is stored as Object and cast back; overloads that set none pass a null array to
		// request.
		Object obj = request(req.context, req.url, (Object[]) req.params);
		IData result = req.model.doParser(obj);
		
		// Locking on the listener serializes callbacks when several threads share one listener.
		synchronized(req.res)
		{
			req.res.onResult(result, req.msg);	
		}
		
	}
	
	public  abstract Object request(Context context, String url, Object... params);
	
	
	protected class Request
	{
		public String url;
		public Context context;
		public INetResponse res;
		public Object params;
		public IModel model;
		public Message msg;
	}
}
