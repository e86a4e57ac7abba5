/*
 * Reads a market config text file from assets into a MarketInfo holding an id and a partner. Each
 * line is trimmed and lowercased, and lines starting with # are skipped. key=value lines fill the
 * fields by key prefix. Any exception, such as a missing asset, returns null instead of a partial
 * result.
 */
package com.lorlaro.common;

import android.content.Context;

import com.lorlaro.model.market.MarketInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ParseMarketConfig {
	
	public MarketInfo parse(Context context, String configFileName){
		MarketInfo mi = new MarketInfo();
		BufferedReader br = null;
		try {
			InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open(configFileName));
			br = new BufferedReader(isr);
			String line = null;
			int lineNum=0;
			while((line=br.readLine())!=null){
				// Lowercasing applies to the values as well as the keys.
				line = line.trim().toLowerCase();
				int len = line.length();
				if(lineNum==0){
					if(len>0){
						// Drops the first character of the first line only, and only when it is
						// non-empty after trimming.
						line = line.substring(1);
						--len;
					}
				}
				++lineNum;
				// 以#开头的为注释行
				if(line.startsWith("#"))
					continue;
				String item = "id";
				int idx = line.indexOf('=');
				// Requires a key before '=' and at least one character after it; for "id=42", idx
				// is 2 and len is 5, so val is "42", while "id=" is skipped.
				if(idx>0 && idx+1<len){
					String val = line.substring(idx+1);
					// Keys are matched by prefix, so any key beginning with "id" sets the id.
					if(line.startsWith(item)){
						mi.setId(val);
						continue;
					}
					
					item = "partner";
					if(line.startsWith(item)){
						mi.setPartner(val);
						continue;
					}
				}
			}
			
		} catch (Exception e) {
			mi = null;
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
		}
		
		
		return mi;
	}

}
