/*
 * Process-wide singleton that sets up the image loader and keeps every activity handed to
 * addActivity. finishAllAndExit then finishes them all and ends the process.
 */
package com.valvivo.borrowmanagement;

import android.app.Activity;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

public class AppInitializer {
	
    private static AppInitializer instance = new AppInitializer();
    private List<Activity> activities;
    
    private AppInitializer(){
        activities = new LinkedList<>();
    }
    
    public static AppInitializer getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Sets up the image loader once, so displayImage works on every screen.
     */
    public void init() {
        if (!ImageLoader.getInstance().isInited()) {
            // createDefault gets AppContext.getInstance(), which is null until the application's
            // onCreate has run, so call init only after that.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(AppContext.getInstance()));
        }
    }

    /**
     * The context argument is not used; this only delegates.
     */
    public void exit(Context context) {
        finishAllAndExit();
    }
    
    public void finishAllAndExit() {
    	
        for (Activity activity : activities) {
            
            activity.finish();
        }
        
        // Exits the process with status 1 right after asking each listed activity to finish.
        System.exit(1);
    }
}
