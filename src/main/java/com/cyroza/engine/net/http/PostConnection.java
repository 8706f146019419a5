/*
 * POST connection that sends NameValuePair parameters as a URL-encoded form string. Each name and
 * value is encoded in UTF-8 and the pairs are joined with '&'. A pair with an empty name switches
 * to raw mode, where its value alone becomes the body. Errors are rethrown unchecked.
 */
package com.cyroza.engine.net.http;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import com.cyroza.engine.net.param.NameValuePair;
import com.cyroza.engine.net.request.ProxyConfig;

final class PostConnection extends HttpConnection {

	PostConnection(String url,SSLSocketFactory factory, ProxyConfig config) {
		super(url, factory, config);
	}

	@Override
	protected final String getMethod() {

		return HttpClient.POST;
	}

	@Override
	protected final void writeParams(List params) {
		try {
			connection.setDoOutput(true);
			byte[] datas=null;
			StringBuilder builder = new StringBuilder();
			
			Iterator iter=params.iterator();
    		// index only marks whether a pair has been written. It stops at 1, so every pair after
    		// the first gets a leading '&'.
    		int index=0;
    		while (iter.hasNext()) {
    			NameValuePair pair=(NameValuePair) iter.next();
    			String key=pair.getName();
    			// A null value is sent as an empty string, so name "q" with a null value becomes
    			// "q=".
    			String value=pair.getValue()==null?"":pair.getValue().toString();
    			
    			// a pair without a name is sent as the raw body
    			if (TextUtils.isEmpty(key)) {
    				// Stops at the first nameless pair and discards any pairs already built. For
    				// example, [(a,1),("",body)] sends just "body".
    				datas=value.getBytes("UTF-8");
    				break;
				}
    			if(index!=0){
    				builder.append('&');
    			}else {
				index++;
				}
    			// For example, pairs (a,"1") and (b,"x y") give "a=1&b=x+y", since URLEncoder
    			// turns a space into '+'.
    			builder.append(URLEncoder.encode(key, "UTF-8"));
    			builder.append('=');
    			builder.append(URLEncoder.encode(value, "UTF-8"));
    		}
			
			// Empty params give an empty string, so a zero-length body is still written and the
			// connection opened.
			if (null==datas) {
				datas=builder.toString().getBytes(Charset.defaultCharset());
			}
			
			if (null!=datas) {
				DataOutputStream out=null;
				try {
					// getOutputStream connects the request. The stream is closed in finally even
					// if the write fails, and the failure then propagates.
					out=new DataOutputStream(connection.getOutputStream());
					out.write(datas);
					out.flush();
				}finally {
					if (out!=null) {
						out.close();
					}
				}
				
			}
		} catch (Throwable tr) {
			throw sneakyThrow(tr);
		}
	}
	
	@Override
	protected final void afterOpen() {
		
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
