/*
 * Request with the KEY_VALUE code, which HttpClient sends as a multipart POST. Parameters are kept
 * as a list of NameValuePair, either appended one by one or replaced wholesale from a map.
 */
package com.cyroza.engine.net.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.cyroza.engine.net.param.NameValuePair;

public final class KeyValueRequest extends Request {

	public KeyValueRequest(String url) {
		super(url);
	}

	@Override
	public final int getMethod() {
		return RequestMethod.KEY_VALUE;
	}
	
	public final void addParam(String name,Object value){
		// A fresh list is built each time because params may be the immutable empty list installed
		// by getParams, which would reject add. Existing pairs are copied first, so order is kept
		// and duplicate names are allowed.
		List tmp=new ArrayList();
		if(this.params instanceof List) tmp.addAll((List) this.params);

		NameValuePair pair=new NameValuePair();
		pair.setName(name);
		pair.setValue(value);
		tmp.add(pair);
		this.params=tmp;
	}
	
	/**
	 * Replaces all earlier pairs, including ones added by addParam. Order follows the map's
	 * iteration order, and a null map throws NullPointerException.
	 */
	public final void setParams(Map params) {
		List tmp=new ArrayList();
		Set set=params.entrySet();
		Iterator it=set.iterator();
		while (it.hasNext()) {
			Map.Entry entry=(Map.Entry) it.next();
			NameValuePair pair=new NameValuePair();
			pair.setName((String) entry.getKey());
			pair.setValue(entry.getValue());
			tmp.add(pair);
		}
		this.params=tmp;
	}

	
}
