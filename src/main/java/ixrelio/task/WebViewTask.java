/*
 * Base for tasks that open a web page. execute takes the URL and parameters from the subclass and
 * joins them with "?" into the task key. It registers the task under that key and passes the key
 * to GtWebView.newPage.
 */
package ixrelio.task;

import android.app.Activity;
import android.os.Bundle;

import ixrelio.activity.GtWebView;
import ixrelio.inf.Executable;

public abstract class WebViewTask implements Executable{

	private String taskKey;
	private String method;
	protected Activity activity;
	
	WebViewTask(Activity activity, String method){
		this.activity = activity;
		this.method = method;
	}
	
	protected abstract String getURL();
	protected abstract String getParams();
	public abstract void onResponse(Bundle data);

	@Override
	public void execute() {
		String url = getURL();
		String param = getParams();
		this.taskKey = url + "?" + param;

		WebViewTaskContainer.regist(taskKey, this);
		
		GtWebView.newPage(activity, this.taskKey, this.method, url, param);
	}
	
	protected String getKey(){
		return this.taskKey;
	}
}
