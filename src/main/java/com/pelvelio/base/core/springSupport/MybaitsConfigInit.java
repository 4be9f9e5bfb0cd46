/*
 * Fills the single static MyBatis Configuration that DbidSqlsession resolves statements from. init
 * first registers type aliases for each distinct package holding classes that ClassScaner finds
 * under the configured packages, then parses every mapper XML resource into that same
 * configuration. The setters must run before init.
 */
package com.pelvelio.base.core.springSupport;

import com.pelvelio.base.core.utils.ClassScaner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.executor.ErrorContext;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.NestedIOException;
import org.springframework.core.io.Resource;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class MybaitsConfigInit {
	public static Logger logger = LoggerFactory.getLogger("ZDesk");
	/**
	 * Static and shared, so every instance's init writes into this one object.
	 */
	public static Configuration configuration = new Configuration();
	private Resource[] mapperLocations;
	private String typeAliasesPackage;
	public Resource[] getMapperLocations() {
		return this.mapperLocations;
	}
	public void setMapperLocations(Resource[] mapperLocations) {
		this.mapperLocations = mapperLocations;
	}
	public void setTypeAliasesPackage(String typeAliasesPackage) {
		this.typeAliasesPackage = typeAliasesPackage;
	}
	public void init() throws NestedIOException {
		if (StringUtils.hasLength(this.typeAliasesPackage)) {
			ClassScaner scaner=new ClassScaner();
			// Package names may be separated by commas, semicolons, spaces, tabs or newlines.
			String[] typeAliasPackageArray = StringUtils.tokenizeToStringArray(this.typeAliasesPackage, ",; \t\n");
			for (String packageToScan : typeAliasPackageArray) {
				Iterator iterator=scaner.doScan(packageToScan).iterator();
				// Deduplicates per scanned root: three classes in a.b and one in a.b.c register
				// aliases for a.b and a.b.c once each.
				List<String> packages=new ArrayList<String>();
				while(iterator.hasNext()){
					String packageName=((Class)iterator.next()).getPackage().getName();
					// isExist stays true when the name is not yet in the list, which is the case
					// that adds it.
					boolean isExist=true;
					for(String str:packages){
						if(str.equals(packageName)){
							isExist=false;
							break;
						}
					}
					if(isExist)
						packages.add(packageName);
				}
				
				for(String str:packages){
					configuration.getTypeAliasRegistry().registerAliases(str);
					if(logger.isDebugEnabled())
						logger.debug("Scanned package: '" + str + "' for aliases");
				}
			}

		}
		//解得Mapper xml
		if (!ObjectUtils.isEmpty(this.getMapperLocations())) {
			for (Resource mapperLocation : this.mapperLocations) {
				// Null entries in the resource array are skipped.
				if (mapperLocation == null) {
					continue;
				}
				try {
					XMLMapperBuilder xmlMapperBuilder = new XMLMapperBuilder(mapperLocation.getInputStream(),
							configuration, mapperLocation.toString(), configuration.getSqlFragments());
					xmlMapperBuilder.parse();
				} catch (Exception e) {
						// A file that fails to parse stops init, so no statement goes missing unseen.
						throw new NestedIOException("Failed to parse mapping resource: '" + mapperLocation + "'", e);
					} finally {
						// Clears MyBatis's thread-local error context so details from one file do
						// not carry into the next parse.
						ErrorContext.instance().reset();
					}

				if(logger.isDebugEnabled())
					logger.debug("Parsed mapper file: '" + mapperLocation + "'");
				
			}
		}
		else{
			if(logger.isDebugEnabled())
				logger.debug("Property 'mapperLocations' was not specified or no matching resources found");
		}
	}
}
