/*
 * Holds only the Context passed to its constructor and defines no other behaviour.
 */
package com.telvalia.dictator.marketing;

import android.content.Context;

public class IapPro {
	
	Context context;
	
	public IapPro(Context context) {
		this.context = context;
	}
}
