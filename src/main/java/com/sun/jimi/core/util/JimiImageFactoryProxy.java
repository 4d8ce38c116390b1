package com.sun.jimi.core.util;

import com.sun.jimi.core.JimiImageFactory;

/**
 * Lets a wrapper expose the factory it delegates to.
 */
public interface JimiImageFactoryProxy extends JimiImageFactory {
	/**
	* Get the proxied factory.
	*/
	JimiImageFactory getFactory();
}
