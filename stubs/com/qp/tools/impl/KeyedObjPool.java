package com.qp.tools.impl;

import com.qp.tools.base.KeyedPoolableObjectFactory;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Stand-in for the outside pool library's keyed pool, which cannot be had here. The pooling is
 * handed on to commons-pool's GenericKeyedObjectPool (no limit on objects in use); _objTypeIndexMap
 * records the key of each object handed out, so an object can be given back without its key.
 */
public class KeyedObjPool {
	public final ConcurrentHashMap<Object, Object> _objTypeIndexMap = new ConcurrentHashMap<Object, Object>();

	private final GenericKeyedObjectPool<Object, Object> pool;

	public KeyedObjPool(KeyedPoolableObjectFactory factory) {
		pool = new GenericKeyedObjectPool<Object, Object>(factory);
		pool.setMaxActive(-1);
	}

	public Object borrowObject(Object key) throws Exception {
		Object obj = pool.borrowObject(key);
		_objTypeIndexMap.put(obj, key);
		return obj;
	}

	/** A null key is looked up in _objTypeIndexMap. */
	public void returnObject(Object key, Object obj) throws Exception {
		if (key == null) {
			key = _objTypeIndexMap.get(obj);
			if (key == null) {
				throw new IllegalStateException("object was not handed out by this pool");
			}
		}
		pool.returnObject(key, obj);
	}
}
