/*
 * Scans every classpath root for .class files under a package and its sub-packages. It reads each
 * file's class name through Spring's metadata reader, then loads the class with this class's
 * loader. The set keeps discovery order and drops duplicates.
 */
package com.pelvelio.base.core.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

/**
 * Finds the classes of a package, sub-packages included, on the classpath.
 */
public class ClassScaner {

	public Set<Class<?>> doScan(String basePackage) {
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		MetadataReaderFactory readerFactory = new CachingMetadataReaderFactory(resolver);
		try {
			Resource[] resources = resolver.getResources("classpath*:"
					+ ClassUtils.convertClassNameToResourcePath(basePackage) + "/**/*.class");
			for (Resource resource : resources) {
				String className = readerFactory.getMetadataReader(resource).getClassMetadata().getClassName();
				classes.add(ClassUtils.forName(className, getClass().getClassLoader()));
			}
		} catch (Exception e) {
			// The first failure stops the scan, and no partial set is returned.
			throw new IllegalStateException("scan of package " + basePackage + " failed", e);
		}
		return classes;
	}
}
