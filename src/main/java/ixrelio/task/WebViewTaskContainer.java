/*
 * Static registry that maps a task key to its pending task. regist refuses a key already present
 * and returns false; takeOut returns and removes the task, or null when the key is absent. The map
 * is created on first use.
 */
package ixrelio.task;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WebViewTaskContainer {

	private static Map<String, WebViewTask> map = null;// key:WebViewTask.taskKey
	
	private static void checkMap(){
		if(map == null){
			map = new HashMap<>();
		}
	}

	static boolean regist(String key, WebViewTask task){
		checkMap();
		if(map.containsKey(key)){
			Log.d("Gtv3", "WebViewTaskContainer regist duplicated key : " + key);
			return false;
		}
		map.put(key, task);
		return true;
	}
	
	
	public static WebViewTask takeOut(String key){
		checkMap();
		WebViewTask task;
		if(map.containsKey(key)){
			task = map.get(key);
			map.remove(key);
		}else{
			Log.d("Gtv3", "WebViewTask take: find null value with key : " + key);
			task = null;
		}
		return task;
	}

}
