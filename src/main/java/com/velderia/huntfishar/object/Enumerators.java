/*
 * Holds the shared enums; LinkIntentType says whether a link opens a URL or an activity.
 */
package com.velderia.huntfishar.object;

public class Enumerators {

	public enum LinkIntentType {
		URL,
		Activity
	}
	
    public Enumerators() {

    }
}
