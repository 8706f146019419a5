/*
 * Request with the MAP code, which HttpClient sends as a URL-encoded POST. Its map of parameters
 * becomes a NameValuePair list.
 */
package com.cyroza.engine.net.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.cyroza.engine.net.param.NameValuePair;

public final class MapRequest extends Request {

	public MapRequest(String url) {
		super(url);
	}

	@Override
	public final int getMethod() {
		return RequestMethod.MAP;
	}
	
	public final void setParams(Map params) {
		List tmp=new ArrayList();
		// A null map returns before assignment, leaving any earlier params unchanged rather than
		// clearing them. Keys must be Strings or the cast below fails.
		if(params==null){
			return;
		}
		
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
