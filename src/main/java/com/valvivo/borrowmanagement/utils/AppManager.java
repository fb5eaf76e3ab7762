package com.valvivo.borrowmanagement.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class AppManager {
	
    private static AppManager instance = new AppManager();
    private List<Activity> activities;
    
    private AppManager(){
        activities = new LinkedList<>();
    }
    
    public static AppManager getInstance() {
        return instance;
    }
    
    public void finishAllAndExit() {
    	
        for (Activity activity : activities) {
            
            activity.finish();
        }
        
        // Exits the process with status 1 right after asking each listed activity to finish.
        System.exit(1);
    }
}
