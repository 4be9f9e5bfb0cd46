package com.qp.tools.impl;

import com.qp.tools.base.KeyedPoolableObjectFactory;

/**
 * Stand-in for the outside pool library's pool factory, which cannot be had here: it builds a
 * KeyedObjPool over the given factory.
 */
public class KeyedObPoolFactory {
	private final KeyedPoolableObjectFactory factory;

	public KeyedObPoolFactory(KeyedPoolableObjectFactory factory) {
		this.factory = factory;
	}

	public KeyedObjPool createPool() {
		return new KeyedObjPool(factory);
	}
}
