/*
 * Resolves a MyBatis mapped statement to its final SQL text, its ordered parameter values as
 * strings and its result type, without executing it. getNamespaceSqlAndParams wraps collection or
 * array parameters the way MyBatis does and asks the MappedStatement for a BoundSql. It then reads
 * each input parameter's value, in placeholder order, from the additional parameters, from the
 * scalar itself or from the object's properties.
 */
package com.pelvelio.base.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.Configuration;

public class SqlHelper {

	 /**
     * @param configuration
     * @param id
     * @param parameterObject
     * @return key:params->参数List(保证顺序)  key:sql->原生sql key:resutltType->返回值class
     */
    public static Map getNamespaceSqlAndParams(Configuration configuration,String id, Object parameterObject) {
        Map map = new HashMap();
        // Mirrors MyBatis wrapping so #{collection}, #{list} and #{array} resolve: a Collection
        // becomes {collection: value}, a List also {list: value}, an array {array: value}.
        Object parameter = wrapCollection(parameterObject);
        MappedStatement ms = configuration.getMappedStatement(id);
        List<ResultMap> resultMaps = ms.getResultMaps();
        // Only the first result map's type is reported; a statement without result maps leaves
        // resutltType out of the map entirely.
        if (resultMaps!=null && resultMaps.size()>0) {
            Class<?> type = resultMaps.get(0).getType();
            map.put("resutltType", type);
        }
        // Dynamic SQL is evaluated here against the wrapped parameter, so both the sql text and
        // the mappings reflect this particular parameter.
        BoundSql boundSql = ms.getBoundSql(parameter);
        List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();

        String sql = boundSql.getSql();
        List<String> paramsList = new ArrayList<String>();
        if (parameterMappings != null) {
            for (int i = 0; i < parameterMappings.size(); i++) {
                ParameterMapping parameterMapping = parameterMappings.get(i);
                // OUT parameters are skipped, so for callable statements params can have fewer
                // entries than there are placeholders.
                if (parameterMapping.getMode() != ParameterMode.OUT) {
                    Object value;
                    String propertyName = parameterMapping.getProperty();
                    // Checked first because values generated during evaluation, such as foreach
                    // items, exist only in the BoundSql and not on the parameter object.
                    if (boundSql.hasAdditionalParameter(propertyName)) {
                        value = boundSql.getAdditionalParameter(propertyName);
                    } else if (parameter == null) {
                        value = null;
                    } else if (configuration.getTypeHandlerRegistry().hasTypeHandler(parameter.getClass())) {
                        // a single scalar (a String or Integer id) is the value itself
                        value = parameter;
                    } else {
                        // Property paths such as a nested bean field or a map key are resolved
                        // through MyBatis reflection.
                        MetaObject metaObject = configuration.newMetaObject(parameter);
                        value = metaObject.getValue(propertyName);
                    }

                    // Values are flattened with String.valueOf, so type is lost: Integer 5 becomes
                    // "5", while null stays null rather than the text "null".
                    paramsList.add(value == null ? null : String.valueOf(value));

                }
            }
        }
        map.put("params", paramsList);
        map.put("sql", sql);
        return map;
    }

    /**
     * A null or a plain object passes through unchanged, and a Set gets only the collection key.
     */
    private static Object wrapCollection(final Object parameterObject) {
        if (parameterObject instanceof Collection) {
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("collection", parameterObject);
            if (parameterObject instanceof List) map.put("list", parameterObject);
            return map;
        } else if (parameterObject != null && parameterObject.getClass().isArray()) {
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("array", parameterObject);
            return map;
        }
        return parameterObject;
    }
}
