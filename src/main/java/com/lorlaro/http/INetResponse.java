/*
 * Receives parsed data together with any Message passed to NetRequest.start.
 */
package com.lorlaro.http;

import android.os.Message;

import com.lorlaro.model.IData;

public interface INetResponse 
{		
	void onResult(IData result, Message msg);
}
