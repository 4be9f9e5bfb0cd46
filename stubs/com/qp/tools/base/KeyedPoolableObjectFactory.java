package com.qp.tools.base;

/**
 * Stand-in for the outside pool library's keyed factory type, which cannot be had here. The
 * factory methods (make, destroy, validate, activate, passivate by key) are those of
 * commons-pool's keyed factory, which does the pooling work.
 */
public interface KeyedPoolableObjectFactory extends org.apache.commons.pool.KeyedPoolableObjectFactory<Object, Object> {
}
