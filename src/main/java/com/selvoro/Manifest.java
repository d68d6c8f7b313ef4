/*
 * Holds permission name strings in a nested permission class: one app-specific push permission and
 * the platform flashlight permission.
 */
package com.selvoro;

public final class Manifest {
    public static final class permission {
    	
    	/**
		 * com.selvoro.permission.JPUSH_MESSAGE;
		 */
		public static final String JPUSH_MESSAGE = "com.selvoro.permission.JPUSH_MESSAGE";
		
        /**
         * 闪光灯
         */
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
        
    }
}
