/*
 * Reads a data-window XML configuration and turns client request documents into SQL statements and
 * queries. The constructor parses the configuration's attribute, Connector and servQuery entries
 * and the DataWindow dbID, and the static loaders keep one parsed object per configuration name in
 * XMLObjMap for later requests. Each static request method walks the "rows" elements of a request
 * document. easyToDBXml maps their attributes to column metadata read from the database. xmlToDB
 * maps them to attribute entries of the cached configuration, and loadXmlData builds a select
 * whose where clause ends with the filter text from getFilterSql. doXmlToDB puts an error holder
 * for the current thread into allThreadInfo before calling xmlToDB, which adds key errors to it,
 * and removes the holder afterwards; values pass through replaceSqlValue and sqlNumberValue before
 * they are put into statement text.
 */
package com.pelvelio.db;

import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.log.LogUtil;
import com.pelvelio.tools.DOMTool;
import com.pelvelio.tools.Utility;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance holds one parsed configuration file; the static methods share it only through
 * XMLObjMap and allThreadInfo.
 */
public class ConfXmlObj extends BaseAbs {
	/**
	 * Error holders keyed by thread. doXmlToDB adds an entry for the current thread before xmlToDB
	 * runs, and xmlToDB records key errors only when an entry for the calling thread is present,
	 * so direct calls to xmlToDB record nothing.
	 */
	public static ConcurrentHashMap<Thread,ThreadInfoObj> allThreadInfo=new ConcurrentHashMap<Thread,ThreadInfoObj>();
	/**
	 * Parsed configurations keyed by configuration name: the client "id" attribute, or a fixed
	 * name for the menu loaders. Loaders fill it on first use so later requests reuse the parsed
	 * document instead of reading the file again.
	 */
	public static ConcurrentHashMap<String,ConfXmlObj> XMLObjMap=new ConcurrentHashMap<String,ConfXmlObj>();
	/**
	 * The parsed configuration; findAttributeConf looks attribute entries up in it under
	 * /DataWindow/attributes/attribute.
	 */
	public Document pageDoc ;
	/**
	 * The DataWindow element; its dbID attribute is stored in dbID and is the database id that
	 * xmlToDB and loadXmlData pass to DAOTools.
	 */
	public Node dWNode=null;
	public String dbID=null;
	/**
	 * Every "attribute" element, parsed without children.
	 */
	public Attribute[] attrs ;
	/**
	 * Every "Connector" element; their child entries in subAttributes are the typed filters that
	 * getFilterSql turns into where text.
	 */
	public Attribute[] connectors;
	/**
	 * Every "servQuery" element with its children; loadServQueryXml reads their "sql" and "dbId"
	 * values.
	 */
	public Attribute[] servQuerys;
	public static Logger SKIP_Logger=LoggerFactory.getLogger("ZDesk");
	/**
	 * The file is parsed eagerly. A missing file logs an error and throws, and because the loaders
	 * put an object into XMLObjMap only after the constructor returns, a failed load leaves no
	 * cache entry.
	 */
	public ConfXmlObj(String xmlFileName) throws Exception{
		super();
		init(SKIP_Logger);

		File confXml=null;
		confXml	=new File(xmlFileName);	
		if(confXml!=null && confXml.exists()){
			pageDoc=DOMTool.loadDocumentFromFile(confXml) ;
			// Only Connector and servQuery entries are parsed with their child nodes; plain
			// attribute entries never get subAttributes.
			attrs=initAttrs(pageDoc,"attribute",false);
			connectors=initAttrs(pageDoc,"Connector",true);
			servQuerys=initAttrs(pageDoc,"servQuery",true);
			dWNode=DOMTool.getSingleNode(pageDoc, "DataWindow");
			dbID=DOMTool.getAttributeValue((Element)dWNode, "dbID");
			debug("this.dbID" + dbID+" file.exists():"+confXml.exists()+ " path:" + xmlFileName+" connectors length:"+this.connectors.length);
		}
		else{
			error("file not exit init xml path :" + xmlFileName);
			throw new Exception("file not exit init xml path :" + xmlFileName);
		}
		
	}
	/**
	 * Runs every servQuery; the result of the last one is returned.
	 */
	public String loadServQueryXml() throws Exception{
		// Starts as an empty string, so a configuration without servQuery entries, or whose
		// entries all lack a value, returns "".
		String srcXmlStr="";
		if(servQuerys!=null&&servQuerys.length>0){
			String sql = null;
			for(int i=0;i<servQuerys.length;i++){
				Attribute aConnector=servQuerys[i];
				sql=aConnector.getAttrValue("sql");
				String initInfoDBID = aConnector.getAttrValue("dbId");
				// An entry missing "sql" or "dbId" is skipped and leaves the previous result in
				// place. Example: with three entries where the third has no sql, the second
				// entry's result is returned.
				if(sql==null||initInfoDBID==null )
					continue;
				
				// Every query runs, but each result overwrites the last, so only the final run
				// entry's XML is returned.
				srcXmlStr=DAOTools.queryNVXml(sql,initInfoDBID,false) ;
			}
			LogUtil.info("loadServQueryXml ret is : "+srcXmlStr, SKIP_Logger);
		}
		return srcXmlStr;	
	}
	/**
	 * 在<Connector>中解析
	 */
	public String getFilterSql(UserInfo2 socket_) throws Exception {
		// Concatenates every Connector in document order. Example: begin="and (", end=")" and two
		// child filters f1 and f2 give " and (  f1  f2  ) ", which loadXmlData appends after its
		// closed search group.
		String filterSql="";	
		if(connectors!=null&&connectors.length>0){
			String begin=null;
			String end=null;
			for(int i=0;i<connectors.length;i++){
				Attribute aConnector=connectors[i];
				begin=aConnector.getAttrValue("begin");	
				end=aConnector.getAttrValue("end");
				if(begin!=null&&!"".equals(begin)){
					filterSql+=" "+begin+" ";
				}
				// The null check sits in the loop condition, so a Connector without child entries
				// adds only its begin and end text.
				for(int j=0;aConnector.subAttributes!=null&&j<aConnector.subAttributes.size();j++){
					Attribute aTypeFilter=aConnector.subAttributes.get(j);		
					// Each child goes through getOneTypefilterSql; a null returned for an unknown
					// type is joined by string concatenation as the text null.
					filterSql+=" "+getOneTypefilterSql(aTypeFilter,socket_)+" ";
				}
				if(end!=null&&!"".equals(end)){
					filterSql+=" "+end+" ";
				}
			}
			LogUtil.info("parse filter spell sql is : "+filterSql, SKIP_Logger);
		}
		return filterSql;
	}
	/**
	 * Builds the filter condition of one typed filter entry; null for an unknown type.
	 */
	public String getOneTypefilterSql(Attribute aTypeFilter, UserInfo2 socket_) throws Exception {
		// Every branch follows one pattern: an explicit "value" in the configuration wins;
		// otherwise the value comes from the user in socket_; a missing user value replaces the
		// whole fragment with "and 1=0 ", which drops the sqlRelation prefix and matches no rows.
		String filterSql="";
		String type=aTypeFilter.getAttrValue("type");	
		// An absent or empty type attribute is treated as "default".
		if(type==null||type.length()==0)
			type="default";
		String sqlRelation=aTypeFilter.getAttrValue("sqlRelation");
		String termRelation=aTypeFilter.getAttrValue("termRelation");
		String field=aTypeFilter.getAttrValue("field");
		String value=aTypeFilter.getAttrValue("value");
		//default有值
		if(type.equals("default")){
			if(value!=null&&!"".equals(value)){
				filterSql+=" "+sqlRelation;
				filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
			}
		}else if(type.equals("role")){
			// Example for role: sqlRelation="and", field="r", termRelation="=", no configured
			// value and userRole "admin" give " and r = 'admin' ".
			filterSql+=" "+sqlRelation;
			if(value!=null&&!"".equals(value))
				filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
			else{
				// Without a user the filter cannot be resolved, so the fragment becomes "and 1=0 "
				// and the query returns no rows.
				if(socket_!=null&&!"".equals(socket_)){
					value=(String)socket_.userGetFieldValue("userRole");
					if(value!=null)
						filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
					else
						filterSql="and 1=0 ";
				}else
					filterSql="and 1=0 ";
			}
		}
		else if(type.equals("user")){
			filterSql+=" "+sqlRelation;
			if(value!=null&&!"".equals(value))
				filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
			else{
				if(socket_!=null&&!"".equals(socket_)){
					value=(String)socket_.userGetFieldValue("userName");
					if(value!=null)
						filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
					else
						filterSql="and 1=0 ";
				}else
					filterSql="and 1=0 ";
			}
		}
		else if(type.equals("loginName")){
			filterSql+=" "+sqlRelation;
			if(value!=null&&!"".equals(value))
				filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
			else{
				if(socket_!=null&&!"".equals(socket_)){
					// Unlike the other types, the login name is read from the field loginName2
					// directly rather than through userGetFieldValue.
					value=socket_.loginName2;
					if(value!=null)
						filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
					else
						filterSql="and 1=0 ";
				}else
					filterSql="and 1=0 ";
			}
		}
		else if(type.equals("alias1")){
			filterSql+=" "+sqlRelation;
			if(value!=null&&!"".equals(value))
				filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
			else{ 
				if(socket_!=null&&!"".equals(socket_)){
					value=(String)socket_.userGetFieldValue("userAlias1");
					if(value!=null)
						filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
					else
						filterSql="and 1=0 ";
				}else
					filterSql="and 1=0 ";
			}
		}
		else if(type.equals("alias2")){
			filterSql+=" "+sqlRelation;
			if(value!=null&&!"".equals(value))
				filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
			else{ 
				if(socket_!=null&&!"".equals(socket_)){
					value=(String)socket_.userGetFieldValue("userAlias2");
					if(value!=null)
						filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
					else
						filterSql="and 1=0 ";
				}else
					filterSql="and 1=0 ";
			}
		}else if(type.equals("alias1like")){
			filterSql+=" "+sqlRelation;
			if(value!=null&&!"".equals(value))
				filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
			else{ 
				if(socket_!=null&&!"".equals(socket_)){
					// The user-derived branch writes field, termRelation, then like with the value
					// wrapped in % on both sides; a configured value still uses the plain quoted
					// comparison.
					value=(String)socket_.userGetFieldValue("userAlias1");
					System.out.println("userAlias1like ------------"+value);
					if(value!=null)
						filterSql+=" "+field+" "+termRelation+" like '%"+value+"%' ";
					else
						filterSql="and 1=0 ";
				}else
					filterSql="and 1=0 ";
			}
		}else if(type.equals("phonenumber")){
			filterSql+=" "+sqlRelation;
			if(value!=null&&!"".equals(value))
				filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
			else{ 
				if(socket_!=null&&!"".equals(socket_)){
					value=(String)socket_.userGetFieldValue("phoneNumber");
					if(value!=null)
						filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
					else
						filterSql="and 1=0 ";
				}else
					filterSql="and 1=0 ";
			}
		}else if(type.equals("phonenumbertext")){
			filterSql+=" "+sqlRelation;
			if(value!=null&&!"".equals(value))
				filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
			else{ 
				if(socket_!=null&&!"".equals(socket_)){
					// Both userId and phoneNumber must be present; the added subquery keeps only
					// rows whose file_name appears in the mapping table with attrIndex equal to
					// the user id and name equal to the phone number.
					String userId=(String)socket_.userGetFieldValue("userId");
					String phoneNumber=(String)socket_.userGetFieldValue("phoneNumber");
					if(phoneNumber!=null && userId !=null && phoneNumber !=null ){
						filterSql+=" "+field+" "+termRelation+" '"+phoneNumber+"'" +
								" and file_name in(select file_name from `Z_ORGZQCMAPChuJian` where attrIndex='"+userId+"' and name='"+phoneNumber+"' )  ";
						
					}
					else
						filterSql="and 1=0 ";
				}else
					filterSql="and 1=0 ";
			}
		}else if(type.equals("phonenumbertextfushen")){
			filterSql+=" "+sqlRelation;
			if(value!=null&&!"".equals(value))
				filterSql+=" "+field+" "+termRelation+" '"+value+"' ";
			else{ 
				if(socket_!=null&&!"".equals(socket_)){
					// Same construction as phonenumbertext, with the subquery reading a different
					// mapping table.
					String userId=(String)socket_.userGetFieldValue("userId");
					String phoneNumber=(String)socket_.userGetFieldValue("phoneNumber");
					if(phoneNumber!=null && userId !=null && phoneNumber !=null ){
						filterSql+=" "+field+" "+termRelation+" '"+phoneNumber+"'" +
								" and file_name in(select file_name from `Z_ORGZQCMAP` where attrIndex='"+userId+"' and name='"+phoneNumber+"' )  ";
						
					}
					else
						filterSql="and 1=0 ";
				}else
					filterSql="and 1=0 ";
			}
		}else if(type.equals("phonenumberagent")){
			filterSql+=" "+sqlRelation;
			// The phone-number comparison is followed by fixed score and work-state conditions;
			// the state strings are compared exactly as written in the literals.
			if(value!=null&&!"".equals(value))
				filterSql+=" "+field+" "+termRelation+" '"+value+"'  and  (pfx_total between 0 and 60  and score_state!='0')  or ( (score_state ='\u4e0a\u8bc9\u6210\u529f' or score_state='\u4e0a\u8bc9\u5931\u8d25' or score_state='\u590d\u68c0\u5df2\u8bc4\u5206' or work_state='1') and (phone_number='"+value+"') ) ";
			else{ 
				if(socket_!=null&&!"".equals(socket_)){
					value=(String)socket_.userGetFieldValue("phoneNumber");
					if(value!=null)
						filterSql+=" "+field+" "+termRelation+" '"+value+"'  and  (pfx_total between 0 and 60  and score_state!='0')  or ( (score_state ='\u4e0a\u8bc9\u6210\u529f' or score_state='\u4e0a\u8bc9\u5931\u8d25' or score_state='\u590d\u68c0\u5df2\u8bc4\u5206' or work_state='1') and (phone_number='"+value+"')  )  ";
					else
						filterSql="and 1=0 ";
				}else
					filterSql="and 1=0 ";
			}
		}else if(type.equals("sql")){
			// The configured value is inserted verbatim and no sqlRelation is added, so the value
			// must carry its own leading and/or.
			if(value!=null&&!"".equals(value))
				filterSql+=" "+value+" ";
		}else if(type.equals("ZJY")){
			// Phone numbers of users whose role is mapped to module 'ZJYSymbol', read from
			// database id "ZQC".
			String sql="select phone_number from suSecurityRoleMapPermission a,suSecurityUser b where a.roleName=b.roleName and a.modleId='ZJYSymbol'";
			// The third argument is the separator handed to DAOTools. Placed between in(' and '),
			// it gives a quoted list, e.g. 111 and 222 become field in('111','222'); no
			// sqlRelation precedes this fragment.
			String parames=DAOTools.querySplitorStr(sql,"ZQC","','");
			if(parames!=null&&parames.length()>0){
				filterSql=field+" in('"+parames+"')";
			}else{
				// With no matching users the fragment matches no rows rather than leaving the
				// filter out.
				filterSql+="and 1=0 ";
			}
			debug("filter type ZJY sql:" + filterSql);
		}else
			filterSql=null;
		return filterSql;
	}
	
	/**
	 * Returns null only for a null node or name; otherwise an array sized to the number of
	 * matches, which is empty when there are none.
	 */
	public static Attribute[] initAttrs(Node currentNode,String attsName,boolean parseChild) {
		if (attsName == null || currentNode == null) {
			return null;
		}

		NodeList nl = DOMTool.getMultiNodes(currentNode, attsName);
		Attribute[] elems = new Attribute[nl.getLength()];

		for (int i = 0; i < nl.getLength(); i++) {
			elems[i] = new Attribute(nl.item(i));
			// With parseChild set, every child except text nodes becomes a sub entry, so comment
			// nodes are included as well; subAttributes stays null when the element has no
			// children or parseChild is false.
			if (nl.item(i).hasChildNodes() && parseChild) {
				NodeList NodeLis = nl.item(i).getChildNodes();
				elems[i].subAttributes = new ArrayList<Attribute>();
				for (int j = 0; j < NodeLis.getLength(); j++) {
					if (NodeLis.item(j).getNodeType() != Node.TEXT_NODE)
						elems[i].subAttributes.add(new Attribute(NodeLis
								.item(j)));
				}
			}
		}
		return elems;
	}
	/**
	 * Each rows element names its operation, its table (tagTableName) and optionally a comma list
	 * of key columns (tagValidateKey). Its other attributes are checked against the table's column
	 * metadata read from dbId. All statements run in one batch at the end, after which the ids
	 * recorded for this batch are returned as XML, or "execNo" when no row produced a statement.
	 */
	public static String easyToDBXml(String dbId,Document document,boolean bool) throws Exception{
		LogUtil.info("easyToDBXml begin ",SKIP_Logger) ;
		NodeList xmlNodes=DOMTool.getMultiNodes(document, "rows");
		Node clientNode = DOMTool.getSingleNode(document, "client");
		
		String clientId=DOMTool.getAttributeValue((Element)clientNode, "clientId");
		// One batch number for the whole call, so every Z_LAST_ID row written by this call can be
		// read back together at the end.
		String batchNo = Utility.genBatchNo();
		String lastId_="";
		String sql=null;
		String sqlLastId=null;
		String userName=null;
		String optName=null;
		String logSql=null;
		String sqlEnd=null;
		
		HashMap tableInfoMap=null;
		// Maps table names to the text stored in the modify log's optTableName column; only tables
		// listed here are logged.
		HashMap<String, String> tableLogMap =ConfInfo.dynamicFields.get("logTable");
		String tableName=null;
		HashMap<String,String> tableValidateMap=new HashMap<String,String>();
		StringBuffer sqlBuffer=null;
		StringBuffer sqlwhereBuffer=null;
		StringBuffer sqlValueBuffer=null;
		ArrayList<String> sqlLists=new ArrayList<String>();
		HashMap nvs=null;
		String xmlNodeName=null;
		String xmlNodeValue=null;
		boolean execSqlFlag=false;
		ClassInfo connector=null;
		for(int i=0;i<xmlNodes.getLength();i++){
			execSqlFlag=false;
			sql=null;
			sqlBuffer=new StringBuffer();
			sqlwhereBuffer=new StringBuffer(" where 1=1 ");
			sqlValueBuffer=new StringBuffer("values (");
			nvs=DOMTool.getAttributeValues((Element)(xmlNodes.item(i)));
			String checked=DOMTool.getAttributeValue((Element)xmlNodes.item(i), "operation");
			String tableValidateKey=DOMTool.getAttributeValue((Element)xmlNodes.item(i), "tagValidateKey");
			tableName=DOMTool.getAttributeValue((Element)xmlNodes.item(i), "tagTableName");
			tableInfoMap=DAOTools.getTableClassInfoFromDB(dbId,tableName);
			// Cleared for every row so key columns of one row never apply to the next.
			tableValidateMap.clear();
			// A row is processed only for add, or when it names key columns; otherwise it is
			// passed over without a statement or log line.
			if(checked.equals("add")||(tableValidateKey!=null&&tableValidateKey.length()>0)){
			String[] tableValidateKeyArrs=tableValidateKey==null?null:tableValidateKey.split(",");
			for(int j=0;tableValidateKeyArrs!=null&&j<tableValidateKeyArrs.length;j++){
				LogUtil.debug(tableValidateKeyArrs[j]+"   tableValidateMap ",SKIP_Logger) ;
				tableValidateMap.put(tableValidateKeyArrs[j],tableValidateKeyArrs[j]) ;
			}
			
			// Columns follow the attribute map's iteration order; column names and values are
			// appended in the same step, so they stay aligned whatever that order is.
			Iterator iter=nvs.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry entry=(Map.Entry)iter.next();	
				xmlNodeValue=(String)entry.getValue();
				// With bool set, every value is decoded before use.
				if (bool)
					xmlNodeValue=Utility.decodeStr(xmlNodeValue);
				xmlNodeName=(String)entry.getKey();
				// The three control attributes describe the row and must not become columns.
				if(xmlNodeName.equals("operation")||xmlNodeName.equals("tagTableName")||xmlNodeName.equals("tagValidateKey")){
					continue;	
				}
				
				// Attributes without column metadata are logged and skipped instead of failing the
				// row.
				connector=(ClassInfo)tableInfoMap.get(xmlNodeName);
				if(connector==null){
					LogUtil.error("Exception null info of field "+xmlNodeName+" tableName:"+tableName+" dbId:"+dbId,SKIP_Logger);
					continue;
				}
				String dbType=Utility.getTypeStr(connector.valueType);
				if(checked.equals("update")){
					if(sqlBuffer.length()==0){
						sqlBuffer.append("UPDATE ");
						sqlBuffer.append(tableName);
						sqlBuffer.append(" set ");
					}
					LogUtil.debug(xmlNodeValue+" "+xmlNodeName+" "+tableValidateMap.size()+" "+tableValidateMap.containsKey(xmlNodeName), SKIP_Logger);
					// An empty key value abandons the whole row: the flag is cleared and the loop
					// stops, so columns already appended are discarded.
					if((xmlNodeValue==null||xmlNodeValue.length()<=0)&&tableValidateMap.containsKey(xmlNodeName)){ //not edit
						execSqlFlag=false;
						break;
					}
					xmlNodeValue=replaceSqlValue(xmlNodeValue);
					
					// Only key columns add where conditions and set the flag, so an update row
					// without any key attribute produces no statement.
					if(tableValidateMap.containsKey(xmlNodeName)){
						execSqlFlag=true;
						sqlwhereBuffer.append(" and ");
						sqlwhereBuffer.append(tableName);
						sqlwhereBuffer.append(".");
						sqlwhereBuffer.append(xmlNodeName);
						sqlwhereBuffer.append(" = ");
						if(dbType.equals("java.lang.String")||dbType.equals("java.sql.Timestamp")){
							sqlwhereBuffer.append("'");
							sqlwhereBuffer.append(xmlNodeValue);
							sqlwhereBuffer.append("'");
						}else
							sqlwhereBuffer.append(sqlNumberValue(xmlNodeValue));
					}
					// Auto-increment columns are never assigned, but they can still appear in the
					// where clause as keys.
					if(connector.remarks==null||!connector.remarks.equals("auto_increment")){
					    sqlBuffer.append(tableName);
					    sqlBuffer.append(".");
					    sqlBuffer.append(xmlNodeName);
					    sqlBuffer.append(" = ");
					    if(dbType.equals("java.lang.String")||dbType.equals("java.sql.Timestamp") ){
					    	// "now()" is written unquoted so the database evaluates it instead of
					    	// storing the text.
					    	if ("now()".equals(xmlNodeValue))
						    	sqlBuffer.append(xmlNodeValue);
					    	else {
						    	sqlBuffer.append("'");
						    	sqlBuffer.append(xmlNodeValue);
						    	sqlBuffer.append("'");
					    	}
					    }else
					    	sqlBuffer.append(sqlNumberValue(xmlNodeValue));
					    // Every assignment ends with a comma; the last one is cut off when the
					    // statement is assembled.
					    sqlBuffer.append(",");
					}
				}else if(checked.equals("delete")){
					if(sqlBuffer.length()==0){
						sqlBuffer.append("DELETE FROM ");
						sqlBuffer.append(tableName);
						sqlBuffer.append(" ");
					}
					if((xmlNodeValue==null||xmlNodeValue.length()<=0)&&tableValidateMap.containsKey(xmlNodeName)){ //not edit
						execSqlFlag=false;
						break;
					}
					xmlNodeValue=replaceSqlValue(xmlNodeValue);
					
					// Delete uses only key columns; other attributes only pass the empty-key check
					// and never reach the statement.
					if(tableValidateMap.containsKey(xmlNodeName)){
						sqlwhereBuffer.append(" and ");
						sqlwhereBuffer.append(tableName);
						sqlwhereBuffer.append(".");
						sqlwhereBuffer.append(xmlNodeName);
						sqlwhereBuffer.append(" = ");
						if(dbType.equals("java.lang.String")||dbType.equals("java.sql.Timestamp") ){
							sqlwhereBuffer.append("'");
							sqlwhereBuffer.append(xmlNodeValue);
							sqlwhereBuffer.append("'");
						}else
							sqlwhereBuffer.append(sqlNumberValue(xmlNodeValue));
						execSqlFlag=true;
					}
				}else if(checked.equals("add")){
					if(sqlBuffer.length()==0){
						sqlBuffer.append("INSERT INTO ");
						sqlBuffer.append(tableName);
						sqlBuffer.append(" (  ");
					}
					// Auto-increment columns are left out of the insert so the database assigns
					// them.
					if(connector.remarks!=null&&connector.remarks.equals("auto_increment")){
						continue;
					}
					// A column is written when it has a value or is not a key. Example:
					// tagValidateKey="code" with code="" leaves code out while the other columns
					// are still inserted.
					if((xmlNodeValue!=null&&xmlNodeValue.length()>0)||!tableValidateMap.containsKey(xmlNodeName)){
						xmlNodeValue=replaceSqlValue(xmlNodeValue);
		
						execSqlFlag=true;
						// Timestamps are handled apart so "now()" stays unquoted; other values are
						// formatted by Utility.getDefultSql for their type.
						if(dbType.equals("java.sql.Timestamp") ){
							sqlBuffer.append(tableName);
							sqlBuffer.append(".");
							sqlBuffer.append(xmlNodeName);
							sqlBuffer.append(",");
							if ("now()".equals(xmlNodeValue))
								sqlValueBuffer.append(xmlNodeValue);
							else 
								sqlValueBuffer.append(Utility.getDefultSql(dbType,xmlNodeValue));
							sqlValueBuffer.append(",");
						}else{
							sqlBuffer.append(tableName);
							sqlBuffer.append(".");
							sqlBuffer.append(xmlNodeName);
							sqlBuffer.append(",");
							sqlValueBuffer.append(Utility.getDefultSql(dbType,xmlNodeValue));
							sqlValueBuffer.append(",");
						}
					}
				}else if(checked.equals("replace")){
					// Built like add but with REPLACE; no Z_LAST_ID row is written and optName
					// stays null.
					LogUtil.debug(xmlNodeValue+" "+xmlNodeName+" "+tableValidateMap.size()+" "+tableValidateMap.containsKey(xmlNodeName), SKIP_Logger);
					if(sqlBuffer.length()==0){
						sqlBuffer.append("REPLACE into ");
						sqlBuffer.append(tableName);
						sqlBuffer.append(" (  ");
					}
					if(connector.remarks!=null&&connector.remarks.equals("auto_increment")){
						continue;
					}
					if((xmlNodeValue!=null&&xmlNodeValue.length()>0)||!tableValidateMap.containsKey(xmlNodeName)){
						xmlNodeValue=replaceSqlValue(xmlNodeValue);
		
						execSqlFlag=true;
						if(dbType.equals("java.sql.Timestamp") ){
							sqlBuffer.append(tableName);
							sqlBuffer.append(".");
							sqlBuffer.append(xmlNodeName);
							sqlBuffer.append(",");
							if ("now()".equals(xmlNodeValue))
								sqlValueBuffer.append(xmlNodeValue);
							else 
								sqlValueBuffer.append(Utility.getDefultSql(dbType,xmlNodeValue));
							sqlValueBuffer.append(",");
						}else{
							sqlBuffer.append(tableName);
							sqlBuffer.append(".");
							sqlBuffer.append(xmlNodeName);
							sqlBuffer.append(",");
							sqlValueBuffer.append(Utility.getDefultSql(dbType,xmlNodeValue));
							sqlValueBuffer.append(",");
						}
					}
				}
				LogUtil.debug("nodeName: " + xmlNodeName + " nodeValue: " + xmlNodeValue,SKIP_Logger);
			}
			
			if(execSqlFlag){
				optName=null;
				logSql=null;
				sqlEnd=null;
				sqlLastId=null;
				if(checked.equals("update")){
					// Cuts the trailing comma of the set list. Example: "UPDATE t set t.a =
					// '1',t.b = 2," plus " where 1=1  and t.id = 5".
					sql=sqlBuffer.substring(0,sqlBuffer.length()-1).toString()+sqlwhereBuffer.toString();
					optName="\u4fee\u6539";
				}
				else if(checked.equals("delete")){
					sql=sqlBuffer.toString()+sqlwhereBuffer.toString();
					optName="\u5220\u9664";
				}
				else if(checked.equals("add")){
					// Both lists lose their trailing comma. Example: "INSERT INTO t (  t.a,t.b" +
					// ")" + "values ('1',2" + ")".
					sql=sqlBuffer.substring(0,sqlBuffer.length()-1).toString()+")"+sqlValueBuffer.substring(0,sqlValueBuffer.length()-1).toString()+")";	
					// Added right after its insert in the batch, so LAST_INSERT_ID() refers to
					// that insert.
					sqlLastId="INSERT INTO Z_LAST_ID (batchId, lastId) VALUES ('"+batchNo+"',LAST_INSERT_ID())";
					optName="\u6dfb\u52a0";
				}
				else if(checked.equals("replace")){
					sql=sqlBuffer.substring(0,sqlBuffer.length()-1).toString()+")"+sqlValueBuffer.substring(0,sqlValueBuffer.length()-1).toString()+")";	
				}
				// A log row is written only when isSaveLog is "true", the client id is present and
				// not "false", and the table is listed in tableLogMap.
				if ("true".equals(ConfInfo.confMapDBConf.get("isSaveLog"))&&clientId!=null&&!clientId.equals("false")&&tableLogMap.containsKey(tableName))
				{
					sqlEnd=tableLogMap.get(tableName);
					// The user is looked up by client id; without a user name only a debug line is
					// written and no log row is added.
					UserInfo2 matched=UserInfo2.clientIdGetUser(clientId);
					if(matched!=null){
						userName=(String)matched.userGetFieldValue("userName");
						String userIP=(String)matched.userGetFieldValue("userIP");
						if(userIP==null)
							userIP="";
						if(userName!=null&&userName.length()>0){
							logSql="insert into Z_DBModifyLog (optName,optTable,optTableName,optUser,ip)"
									+ "VALUES('"+optName+"','"+tableName+"','"+sqlEnd+"','"+userName+"','"+userIP+"')";
						}else{
							LogUtil.debug("vvxc easyToDBXml userNameTT is null  ",SKIP_Logger) ;
						}
						matched.releaseAll();
					}
				}
				// optTableName feeds only the debug line below.
				String optTableName="";
				if(tableLogMap!=null)
					optTableName=tableLogMap.get(tableName);
				LogUtil.debug(logSql+" clientId:"+clientId+" optName:"+optName+" tableName:"+tableName+" optTableName:"+optTableName,SKIP_Logger) ;
				LogUtil.debug(sql,SKIP_Logger) ;
				// Order within the batch is the statement, then its Z_LAST_ID row, then its log
				// row; the last-id row relies on directly following its insert.
				sqlLists.add(sql);
				if(sqlLastId!=null)
					sqlLists.add(sqlLastId);
				if(logSql!=null)
					sqlLists.add(logSql);
			}
			else{
				LogUtil.debug("need no exec sql "+DOMTool.toXmlString(document,false),SKIP_Logger) ;
			}
			}
		}
		
		if(sqlLists.size()>0){
			// All rows run in one batch; the ids stored under this call's batch number are then
			// read back in ascending order.
			DAOTools.execBatchS(sqlLists,dbId,false);
			sql="select lastId from Z_LAST_ID where batchId='"+batchNo+"' order by lastId asc";
			lastId_=DAOTools.easyQueryXml(sql,dbId,"Z_LAST_ID",true,null);
		}else{
			// Marks that no row produced a statement, as distinct from an empty id list.
			lastId_="execNo";
		}
		return lastId_;
	}
	/**
	 * The configuration named by the client "id" attribute decides each attribute's table, type
	 * and key flags. The table is the attribute's fullName with granularityValue appended, e.g.
	 * fullName "orders" and granularityValue "_b" give "orders_b". Returns -1 when no statement
	 * was built; otherwise the batch result for a final add, the update key value as a number, or
	 * 1.
	 */
	public static int xmlToDB(Document document,String dbFilePath,boolean bool) throws Exception{
		LogUtil.info("xmlToDB begin ",SKIP_Logger) ;
		NodeList xmlNodes=DOMTool.getMultiNodes(document, "rows");
		Node aNode = DOMTool.getSingleNode(document, "client");
		
		
		String confFileName = DOMTool.getAttributeValue((Element)aNode, "id"); 
		String clientId = DOMTool.getAttributeValue((Element)aNode, "clientId");
		String granularityValue=DOMTool.getAttributeValue((Element)aNode, "granularityValue");
		
		
		if (granularityValue==null||granularityValue.length()==0){
			granularityValue="";
		}
		String type = null;
		String tableName =null;
		String sql =null;
		ArrayList<String> sqlLists=new ArrayList<String>();
		ArrayList<String> logLists=new ArrayList<String>();
		StringBuffer sqlBuffer=null;
		StringBuffer sqlwhereBuffer=null;
		StringBuffer sqlValueBuffer=null;	
		String tableName_=null;
		ConfXmlObj confXmlObj=null;
		// Example: dbFilePath "/conf" and id "user" give "/conf/user/user.xml".
		String xmlFileName=dbFilePath+"/"+confFileName+"/"+confFileName+".xml";
		if(XMLObjMap.containsKey(confFileName)) {
			confXmlObj=XMLObjMap.get(confFileName);
		}else {
			confXmlObj=new ConfXmlObj(xmlFileName);
			XMLObjMap.put(confFileName, confXmlObj);
		}
		boolean execSQL=false;
		String batchNo = Utility.genBatchNo();
		HashMap nvs=null;
		String xmlNodeName=null;
		HashMap<String, String> tableLogMap =ConfInfo.dynamicFields.get("logTable");
		String xmlNodeValue=null;
		// Parses "0" in base 2, so the key flags start at 0.
		Integer keyType=Integer.parseInt("0",2);
		String lastId_=null;
		XPath xFactory = XPathFactory.newInstance().newXPath();
		Element xEleConfi;
		for(int i=0;i<xmlNodes.getLength();i++){
			    execSQL=false;
			    sql=null;
		    	sqlBuffer=new StringBuffer();
		    	sqlwhereBuffer=new StringBuffer(" where 1=1 ");
		    	sqlValueBuffer=new StringBuffer("values (");
		    	nvs=DOMTool.getAttributeValues((Element)(xmlNodes.item(i)));
		    	type=DOMTool.getAttributeValue((Element)xmlNodes.item(i), "operation");
		    	Iterator iter = nvs.entrySet().iterator(); 
		    	while (iter.hasNext()) { 
		    		Map.Entry entry = (Map.Entry) iter.next(); 
		    		xmlNodeValue = (String)entry.getValue(); 
		    		if (bool)
		    			xmlNodeValue=Utility.decodeStr(xmlNodeValue);
		    		// "NaN" becomes the text null; for numeric columns sqlNumberValue then writes
		    		// it unquoted as NULL.
		    		if(xmlNodeValue.trim().equals("NaN"))
		    			xmlNodeValue="null";
		    		xmlNodeName=(String)entry.getKey();
		    		LogUtil.debug("nodeName: " + xmlNodeName + " nodeValue: " + xmlNodeValue,SKIP_Logger);
		    		if(xmlNodeName.equals("operation"))
		    			continue;
		    		// Looked up for every attribute, so tableName_ is recomputed each time; the
		    		// statement header uses the table of the first attribute handled.
		    		xEleConfi = findAttributeConf(xFactory, confXmlObj.pageDoc, xmlNodeName);
		    		String dbColumeName = DOMTool.getAttributeValue(xEleConfi, "fullName");
		    		tableName_=dbColumeName+granularityValue;
		    		
		    		String dbType = DOMTool.getAttributeValue(xEleConfi, "dbType");
		    		String extend = DOMTool.getAttributeValue(xEleConfi, "extend");
		    		String keyField = DOMTool.getAttributeValue(xEleConfi, "fieldType");
		    		String title = DOMTool.getAttributeValue(xEleConfi, "title");
		    		keyType=Integer.parseInt("0",2);
		    		// Example: extend "101#..." gives keyType 5 (binary 101), whose bits are
		    		// tested against the DB_KEY_TYPE_* flags; a first part of "SKIP_" keeps
		    		// keyType at 0.
		    		if(extend!=null&&extend.length()>0){
		    			// extend starts with the binary key-type flags, followed by '#'
		    			String[] extendArr=extend.split("#");
		    			if(!extendArr[0].equals("SKIP_"))
		    				keyType=Integer.parseInt(extendArr[0],2);
		    		}
		    		// The raw column type is kept for the DATETIME check below, while dbType
		    		// becomes the Java type name used for quoting.
		    		String columnType=dbType;
		    		dbType=Utility.getTypeStr(dbType);
			    	if(type.equals("update")){		
			    		if(sqlBuffer.length()==0){
				    		sqlBuffer.append("UPDATE ");
				    		sqlBuffer.append(tableName_);
				    		sqlBuffer.append(" set ");
			    		}
			    		if(xmlNodeValue!=null){			    			
						    xmlNodeValue=replaceSqlValue(xmlNodeValue);
						    // Key fields (fieldType "1") and attributes flagged as not data are
						    // kept out of the set list; the key field's value is remembered and
						    // returned when the batch succeeds.
						    if((keyField!=null&&keyField.equals("1"))||(keyType&DB_KEY_TYPE_NO_USE_DATA)>0){
						    	if(keyField!=null&&keyField.equals("1")){
						    		/**keyValue*/
						    		lastId_=xmlNodeValue;
						    	}
						    }else{
							    sqlBuffer.append(tableName_);
							    sqlBuffer.append(".");
							    sqlBuffer.append(xmlNodeName);
							    sqlBuffer.append(" = ");
							    if(dbType.equals("java.lang.String")||dbType.equals("java.sql.Timestamp") ){
							    	if ("now()".equals(xmlNodeValue))
								    	sqlBuffer.append(xmlNodeValue);
							    	else if (xmlNodeValue.length()==0&&"DATETIME".equals(columnType.toUpperCase())) {
								    	sqlBuffer.append("NULL");
							    	}else {
								    	sqlBuffer.append("'");
								    	sqlBuffer.append(xmlNodeValue);
								    	sqlBuffer.append("'");
							    	}
							    }else
							    	sqlBuffer.append(sqlNumberValue(xmlNodeValue));
							    sqlBuffer.append(",");
						    }
						    // Any present attribute marks the row as executable; the update-key
						    // check below can still cancel it.
						    execSQL=true;
						    // Attributes carrying the update-key flag become where conditions, so
						    // the update touches only rows matching them.
						    if(extend!=null&&extend.length()>0&&(keyType&DB_KEY_TYPE_UPDATE)>0){
						    	if(xmlNodeValue.length()>0){
							    	sqlwhereBuffer.append(" and ");
							    	sqlwhereBuffer.append(tableName_);
								    sqlwhereBuffer.append(".");
								    sqlwhereBuffer.append(xmlNodeName);
								    sqlwhereBuffer.append(" = ");
								    	if(dbType.equals("java.lang.String")||dbType.equals("java.sql.Timestamp") ){
									    	sqlwhereBuffer.append("'");
									    	sqlwhereBuffer.append(xmlNodeValue);
									    	sqlwhereBuffer.append("'");
								    	}else
								    		sqlwhereBuffer.append(sqlNumberValue(xmlNodeValue));	
						    	}else{
						    		// an update key without a value: the row is not executed
						    		execSQL=false;
						    		ThreadInfoObj threadInfoObj= allThreadInfo.get(Thread.currentThread());
						    		if(threadInfoObj!=null){
					    				threadInfoObj.threadErrorList.add(new ErrorObj(XML_ERROR_UPDATE_KEY_IS_NULL,""));
						    		}
						    		break;
						    	}
						    }
			    		}else{
						    // A null value on an update-key attribute cancels the row just as an
						    // empty one does.
						    if(extend!=null&&extend.length()>0&&(keyType&DB_KEY_TYPE_UPDATE)>0){
						    	execSQL=false;
						    	ThreadInfoObj threadInfoObj= allThreadInfo.get(Thread.currentThread());
						    	
					    		if(threadInfoObj!=null){
				    				threadInfoObj.threadErrorList.add(new ErrorObj(XML_ERROR_UPDATE_KEY_IS_NULL,""));
					    		}
						    	break;		    		
						    }
			    		}
			    	}else if(type.equals("delete")){
			    		if(sqlBuffer.length()==0){
				    		sqlBuffer.append("DELETE FROM ");
				    		sqlBuffer.append(tableName_);
				    		sqlBuffer.append(" ");
			    		}
			    		if(xmlNodeValue!=null&&xmlNodeValue.length()>0){	
			    			xmlNodeValue=replaceSqlValue(xmlNodeValue);
						    // Only attributes with the delete-key flag add where conditions and
						    // mark the row executable, so a delete without any such value runs
						    // nothing.
						    if(extend!=null&&extend.length()>0&&(keyType&DB_KEY_TYPE_DELETE)>0){
						    	sqlwhereBuffer.append(" and ");
						    	sqlwhereBuffer.append(tableName_);
							    sqlwhereBuffer.append(".");
							    sqlwhereBuffer.append(xmlNodeName);
							    sqlwhereBuffer.append(" = ");
							    if(dbType.equals("java.lang.String")||dbType.equals("java.sql.Timestamp") ){
							    	sqlwhereBuffer.append("'");
							    	sqlwhereBuffer.append(xmlNodeValue);
							    	sqlwhereBuffer.append("'");
							    }else{
							    	sqlwhereBuffer.append(sqlNumberValue(xmlNodeValue));
							    }
							    execSQL=true;
						    }		
			    		}
			    		else{
						    // An empty delete key records error -1000 for the thread and abandons
						    // the row.
						    if(extend!=null&&extend.length()>0&&(keyType&DB_KEY_TYPE_DELETE)>0){
						    	ThreadInfoObj threadInfoObj= allThreadInfo.get(Thread.currentThread());
						    	execSQL=false;
					    		if(threadInfoObj!=null){
				    				threadInfoObj.threadErrorList.add(new ErrorObj(-1000,""));
					    		}
						    	break;		    		
						    }
			    		}
			    	}else if(type.equals("add")){
			    		// Any non-empty value makes the insert executable.
			    		if(xmlNodeValue!=null&&xmlNodeValue.length()>0){
			    			xmlNodeValue=replaceSqlValue(xmlNodeValue);
			    			execSQL=true;
			    		}
			    		else{
						    // An empty value on an insert-key attribute records error -1000 and
						    // abandons the row.
						    if(extend!=null&&extend.length()>0&&(keyType&DB_KEY_TYPE_INSERT)>0){
						    	ThreadInfoObj threadInfoObj= allThreadInfo.get(Thread.currentThread());
						    	execSQL=false;
					    		if(threadInfoObj!=null){
				    				threadInfoObj.threadErrorList.add(new ErrorObj(-1000,""));
					    		}
						    	break;		    		
						    }
			    		}
			    		LogUtil.debug("title:"+title+" extend:"+extend+" keyType:"+keyType+" needUpdate:"+execSQL,SKIP_Logger);
						if(sqlBuffer.length()==0){
				    		sqlBuffer.append("INSERT INTO ");
				    		sqlBuffer.append(tableName_);
				    		sqlBuffer.append(" (  ");
			    		}
						// key fields and fields flagged as not-data are left out of the insert
						if(!((keyField!=null&&keyField.equals("1"))||(keyType&DB_KEY_TYPE_NO_USE_DATA)>0)){
							// An empty timestamp value leaves the column out of the insert
							// entirely.
							if(dbType.equals("java.sql.Timestamp") ){
								if(xmlNodeValue.length()>0){
							    	sqlBuffer.append(tableName_);
							    	sqlBuffer.append(".");
								    sqlBuffer.append(xmlNodeName);
								    sqlBuffer.append(",");
								    if ("now()".equals(xmlNodeValue))
								    	sqlValueBuffer.append(xmlNodeValue);
								    else 
								     sqlValueBuffer.append(Utility.getDefultSql(dbType,xmlNodeValue));
								    sqlValueBuffer.append(",");
								}
							}else{
								// Non-timestamp values are always written, even when empty, as
								// formatted by Utility.getDefultSql.
								sqlBuffer.append(tableName_);
								sqlBuffer.append(".");
								sqlBuffer.append(xmlNodeName);
								sqlBuffer.append(",");
								sqlValueBuffer.append(Utility.getDefultSql(dbType,xmlNodeValue));
							    sqlValueBuffer.append(",");
							}
					    }
			    	}
		            }					
		    	if(execSQL){
		    		String optName=null;
		    		if(type.equals("update")&&execSQL){
		    			// Cuts the trailing comma of the set list and appends the key conditions.
		    			sql=sqlBuffer.substring(0,sqlBuffer.length()-1).toString()+sqlwhereBuffer.toString();
		    			optName="\u4fee\u6539";
		    		}
		    		else if(type.equals("delete")&&execSQL){
		    			sql=sqlBuffer.toString()+sqlwhereBuffer.toString();
		    			optName="\u5220\u9664";
		    		}
		    		else if(type.equals("add")){
		    			sql=sqlBuffer.substring(0,sqlBuffer.length()-1).toString()+")"+sqlValueBuffer.substring(0,sqlValueBuffer.length()-1).toString()+")";
		    			String sqlLastId="INSERT INTO Z_LAST_ID (batchId, lastId) VALUES ('"+batchNo+"',LAST_INSERT_ID())";
		    			optName="\u6dfb\u52a0";
						LogUtil.debug(sqlLastId,SKIP_Logger) ;
		    		}
		    		String userName=null;
		    		// Log rows go to a separate list that runs only after the main batch.
		    		if ("true".equals(ConfInfo.confMapDBConf.get("isSaveLog"))&&clientId!=null&&!clientId.equals("false")&&tableLogMap.containsKey(tableName_)){
		    			tableName=tableLogMap.get(tableName_);
			    		UserInfo2 matched=UserInfo2.clientIdGetUser(clientId);
						if(matched!=null){
							userName=(String)matched.userGetFieldValue("userName");
							String userIP=(String)matched.userGetFieldValue("userIP");
							if(userIP==null)
								userIP="";
							if(userName!=null&&userName.length()>0){
								String logSql="insert into Z_DBModifyLog (optName,optTable,optTableName,optUser,ip)"
										+ "VALUES('"+optName+"','"+tableName_+"','"+tableName+"','"+userName+"','"+userIP+"')";
								logLists.add(logSql);
							}else{
								LogUtil.debug("vvxc easyToDBXml userNameTT is null  ",SKIP_Logger) ;
							}
							matched.releaseAll();
						}
			    	}
		    		LogUtil.debug(sql,SKIP_Logger);
			    	// One statement per row; all rows run together in one batch below.
			    	sqlLists.add(sql);
		    	}else{
		    		LogUtil.debug("need no exec sql "+DOMTool.toXmlString(document,false),SKIP_Logger) ;
		    	}
		 }
		if(sqlLists.size()>0){
			int execResult=DAOTools.execBatchS(sqlLists,confXmlObj.dbID,true);
			LogUtil.debug(sqlLists.size()+" execBatchS ret:"+execResult,SKIP_Logger);
			// the modify log runs on its own, so a single add still answers its new id
			if(execResult>=0&&logLists.size()>0)
				DAOTools.execBatchS(logLists,confXmlObj.dbID);
			// type and execSQL here are those left by the last rows element, so a batch ending in
			// an add returns the batch result directly.
			if(execResult>0&&type.equals("add")&&execSQL)
				return execResult;
			// For updates the remembered key value is returned as a number. Example: "42" gives
			// 42, "A7" gives 1; a non-positive batch result also gives 1, and only an empty batch
			// gives -1.
			if(execResult>0){
				if(lastId_!=null){
					try{
						return Integer.parseInt(lastId_);
					}catch(Exception e){
						return 1;
					}
				}
				return 1;
			}else
				return 1;
		}else
			return -1;
	}
	/**
	 * Loads the data window configuration named by the client id and runs the search.
	 */
	public static String loadXmlData(Document document,String dbFilePath_,UserInfo2 info_,PrintWriter outWriter) throws Exception
	   {
		// The configuration is chosen by the client "id" attribute and cached in XMLObjMap like in
		// xmlToDB.
		Node clientNode = DOMTool.getSingleNode(document, "client");
		
		String confFileName = DOMTool.getAttributeValue((Element)clientNode, "id"); 
		String xmlFileName=dbFilePath_+"/"+confFileName+"/"+confFileName+".xml";
		ConfXmlObj confXmlObj=null;
		if(XMLObjMap.containsKey(confFileName)) {
			confXmlObj=XMLObjMap.get(confFileName);
		}else {
			confXmlObj=new ConfXmlObj(xmlFileName);
			XMLObjMap.put(confFileName, confXmlObj);
		}
		// Values from this entry point are always decoded.
		return loadXmlData(document,confXmlObj,info_,true,outWriter);
	}
	/**
	 * Builds one select from the first rows element: its attributes become the column list, and
	 * those carrying the select flag with a value become where conditions. The Connector filters
	 * for info_ are appended after them. With outWriter null the result XML is returned; otherwise
	 * it is streamed to outWriter and null is returned.
	 */
	public static String loadXmlData(Document document,ConfXmlObj confXmlObj,UserInfo2 info_,boolean needDecode,PrintWriter outWriter) throws Exception{
		String retXml=null;
		String granularityValue=null;
		NodeList xmlNodes=DOMTool.getMultiNodes(document, "rows");
		Node clientNode = DOMTool.getSingleNode(document, "client");
		
		String confFileName = DOMTool.getAttributeValue((Element)clientNode, "id");
		granularityValue=DOMTool.getAttributeValue((Element)clientNode, "granularityValue");
		if (granularityValue==null||granularityValue.length()==0){
			granularityValue="";
		}
		
		String type = null;
		String tableName =null;
		String dbColumeName=null;
		String sql =null;
		StringBuffer sqlBuffer=null;
		StringBuffer sqlwhereBuffer=null;
		StringBuffer sqlStartBuffer=null;
		HashMap nvs=null;
		String xmlNodeName=null;
		String xmlNodeValue=null;
		Integer keyType=Integer.parseInt("0",2);
		// only reset when an attribute has an extend, otherwise the previous value is kept
		Integer searchType=Integer.parseInt("0",2);
		XPath xFactory = XPathFactory.newInstance().newXPath();
		Element xEleConfi;
		if(xmlNodes!=null&&xmlNodes.getLength()>1)
		{
			LogUtil.error("search with multi-condition", SKIP_Logger);
			LogUtil.error("loadXmlData:" + DOMTool.toXmlString(document,false), SKIP_Logger);
		}
		for(int i=0;i<xmlNodes.getLength();i++){
		    sql=null;
		    sqlBuffer=new StringBuffer();
	    	sqlStartBuffer=new StringBuffer(" FROM ");
		    // The opening parenthesis is closed after the search conditions, so they form one
		    // group before the configured filters are appended.
		    sqlwhereBuffer=new StringBuffer(" where (1  ");
		    nvs=DOMTool.getAttributeValues((Element)(xmlNodes.item(i)));
			type=DOMTool.getAttributeValue((Element)xmlNodes.item(i), "operation");
	    	LogUtil.debug(" operation "+ type, SKIP_Logger);
			Iterator iter=nvs.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry entry=(Map.Entry)iter.next();	
				xmlNodeValue=(String)entry.getValue();
				LogUtil.debug(" nodeValue "+ xmlNodeValue, SKIP_Logger);
				// Non-empty values are unescaped and decoded before escaping; null or empty values
				// become "".
				if (xmlNodeValue!=null && xmlNodeValue.length()>0){
					xmlNodeValue=Utility.decodeStr(Utility.replaceXmlStr(xmlNodeValue));
				}else {
					xmlNodeValue="";
				}
				if(xmlNodeValue!=null)
					xmlNodeValue=replaceSqlValue(xmlNodeValue);
				xmlNodeName=(String)entry.getKey();
				int pos=xmlNodeName.indexOf(":");
				String timebeginStr=null;
				if(pos>0){
					// For attribute names with ':' after the first character, only the value part
					// before the first ':' is kept. Example: "x:y" becomes "x".
					xmlNodeValue=xmlNodeValue.split(":")[0];
				}
				if(xmlNodeName.equals("operation"))
					continue;
				// A name like "createdtimeend" marks the end of a range on the attribute
				// "created". It is looked up under that prefix, left out of the column list, and
				// compared with <=.
				pos=xmlNodeName.indexOf("timeend");
				if(pos>0){
					timebeginStr=xmlNodeName.substring(0,pos);
				}
				if(timebeginStr==null){
					xEleConfi = findAttributeConf(xFactory, confXmlObj.pageDoc, xmlNodeName);
				}else{
					xEleConfi = findAttributeConf(xFactory, confXmlObj.pageDoc, timebeginStr);
				}
		    		dbColumeName = DOMTool.getAttributeValue(xEleConfi, "fullName");
	    		tableName=dbColumeName+granularityValue;
	    		String dbType = DOMTool.getAttributeValue(xEleConfi, "dbType");
	    		String extend = DOMTool.getAttributeValue(xEleConfi, "extend");
	    		// keyType is reset for every attribute, while searchType changes only when extend
	    		// is present.
	    		keyType=Integer.parseInt("0",2);
	    		if(extend!=null&&extend.length()>0){
	    			String[] extendArr=extend.split("#");
	    			if(!extendArr[0].equals("SKIP_"))
		    			keyType=Integer.parseInt(extendArr[0],2);
		    		searchType=0;
		    		// The second part of extend is the search type in decimal, e.g. "1#…"; "SKIP_"
		    		// leaves it at 0.
		    		if(extendArr.length>1&&extendArr[1]!=null&&!extendArr[1].equals("SKIP_")){
		    			searchType=Integer.parseInt(extendArr[1]);
		    		}
	    		}
	    		LogUtil.debug(xmlNodeName+"----------"+dbType, SKIP_Logger);
	    		dbType=Utility.getTypeStr(dbType);
		    	if(type.equals("search")){		
		    		// The select header and FROM table come from the first attribute handled.
		    		if(sqlBuffer.length()==0){
		    			sqlBuffer.append("select  ");
			    		sqlStartBuffer.append(tableName);
		    		}
		    		if(timebeginStr==null){
				    	sqlBuffer.append(tableName);
				    	sqlBuffer.append(".");
			    		sqlBuffer.append(xmlNodeName);
			    		sqlBuffer.append(",");
		    		}
			    	LogUtil.debug(xmlNodeValue+"__"+keyType+"___"+xmlNodeName+"____"+((keyType&DB_KEY_TYPE_SELECT)),SKIP_Logger);
			    	 // A condition is added only when the value is non-empty and the select flag
			    	 // is set in keyType.
			    	 if(xmlNodeValue!=null&&xmlNodeValue.length()>0&&(keyType&DB_KEY_TYPE_SELECT)>0){
			    		// multiComboType: value holds several alternatives separated by ';'
					    String multiComboType=DOMTool.getAttributeValue(xEleConfi, "multiComboType");
					    // With no multiComboType, or a value made only of ';' (whose split is
					    // empty), one comparison is written; otherwise each ';'-separated part
					    // becomes an alternative.
					    if(multiComboType==null||multiComboType.length()==0||xmlNodeValue.split(";").length==0){
					    	sqlwhereBuffer.append(" and ");
					    	sqlwhereBuffer.append(tableName);
					    	sqlwhereBuffer.append(".");
							if(timebeginStr==null)
								sqlwhereBuffer.append(xmlNodeName);
							else
								sqlwhereBuffer.append(timebeginStr);
			    			// A timestamp compares with >= as range start and <= as range end;
			    			// other types use like for the like search type and = otherwise.
			    			if((dbType.equals("java.sql.Timestamp")&&timebeginStr==null)){
			    				sqlwhereBuffer.append(" >= ");
			    			}else{
			    				if(dbType.equals("java.sql.Timestamp"))
			    					sqlwhereBuffer.append(" <= ");
			    				else{
			    					if(searchType>0&&searchType==SQL_QUERY_TYPE_LIKE){
			    						sqlwhereBuffer.append(" like ");
			    					}else
			    						sqlwhereBuffer.append(" = ");
			    				}
			    			}
			    			if(dbType.equals("java.lang.String")||dbType.equals("java.sql.Timestamp") ){
			    				sqlwhereBuffer.append("'");
			    				// The like search wraps the quoted value in %, e.g. "ab" becomes
			    				// '%ab%'; numeric values get like without %.
			    				if(searchType>0&&searchType==SQL_QUERY_TYPE_LIKE){
			    					sqlwhereBuffer.append("%");
			    				}
			    				sqlwhereBuffer.append(xmlNodeValue);
			    				if(searchType>0&&searchType==SQL_QUERY_TYPE_LIKE){
			    					sqlwhereBuffer.append("%");
			    				}
			    				sqlwhereBuffer.append("'");
			    			}else{
			    				sqlwhereBuffer.append(sqlNumberValue(xmlNodeValue));
					    	}
					    }else{
					    	// Example: value "a;b" gives " and (t.f='a' or t.f='b' )".
					    	String[] arrs=xmlNodeValue.split(";");
					    	if(arrs!=null&&arrs.length>0){
					    		for(int j=0;j<arrs.length;j++){
					    			if(j==0)
					    				sqlwhereBuffer.append(" and (");
					    			else
					    				sqlwhereBuffer.append(" or ");
					    			sqlwhereBuffer.append(tableName);
							    	sqlwhereBuffer.append(".");
					    			if(timebeginStr==null)
					    				sqlwhereBuffer.append(xmlNodeName);
					    			else
					    				sqlwhereBuffer.append(timebeginStr);
					    			sqlwhereBuffer.append("=");
					    			if(dbType.equals("java.lang.String")||dbType.equals("java.sql.Timestamp") ){
					    				sqlwhereBuffer.append("'");
					    				sqlwhereBuffer.append(arrs[j]);
					    				sqlwhereBuffer.append("'");
					    			}else
					    				sqlwhereBuffer.append(sqlNumberValue(arrs[j]));
					    			if(j==arrs.length-1){
					    				sqlwhereBuffer.append(" )");
				    				}
					    		}
					    	}
					    }
				    }
			    	}
		    	 }
    		sqlwhereBuffer.append(") ");
		    sqlwhereBuffer.append(confXmlObj.getFilterSql(info_));
    		// Cuts the trailing comma of the column list. Example: "select  t.a,t.b" + " FROM t" +
    		// " where (1  and t.a = 'x') " + filter text.
    		sql=sqlBuffer.substring(0,sqlBuffer.length()-1).toString()+sqlStartBuffer.toString()+sqlwhereBuffer.toString();
    		LogUtil.debug("xmlObj.dbID:"+confXmlObj.dbID+" sql:"+sql,SKIP_Logger) ;
		    if(outWriter==null)
		    	retXml=DAOTools.queryXml(sql,confXmlObj.dbID,confXmlObj,confFileName,needDecode,granularityValue);
			else
				DAOTools.queryXmlStream(sql,confXmlObj.dbID,confXmlObj,confFileName,needDecode,outWriter,granularityValue);
		    // Only the first rows element is queried; a document with more is logged and the rest
		    // are ignored.
		    if(xmlNodes.getLength()>1)
		    {
		    	LogUtil.error("loadXmlData nl >1 xml:" + DOMTool.toXmlString(document,true), SKIP_Logger);
		    	break;
		    }
		 }
		return retXml;
	}
	/**
	 * Loads the permission entries of the given modules for the user's role.
	 */
	public static String loadAgentXml(String dbFilePath_,UserInfo2 info_,String dbId,ArrayList<String> bufferArray ) throws Exception{
		// Returns null when the user has no role, checked after the statement is built and before
		// any configuration is loaded.
		String SQL="select suSecurityPermission.id,suSecurityPermission.attrIndex,suSecurityPermission.iconCls,suSecurityPermission.modleId,suSecurityPermission.modleName,suSecurityPermission.parentIndex ,suSecurityPermission.subType ,suSecurityPermission.typeName from suSecurityPermission  ,suSecurityRole  ,suSecurityRoleMapPermission  where  suSecurityRole.`name`=suSecurityRoleMapPermission.`roleName` and suSecurityRoleMapPermission.`name`=suSecurityPermission.`name` ";
		String tableName_="caidanbianji";
		String SQLTT=" and (";
		ArrayList<String> params=new ArrayList<String>();
		// Each module id is bound twice, for the permission and the role mapping. Example: m1 and
		// m2 give two parenthesised pairs joined by or, with parameters m1, m1, m2, m2 and then
		// the role.
		for(int i=0;i<bufferArray.size();i++){
			String modleId=bufferArray.get(i);
			SQLTT+=" (suSecurityPermission.modleId=? and suSecurityRoleMapPermission.modleId=?)";
			params.add(modleId);
			params.add(modleId);
			if(i!=bufferArray.size()-1)
				SQLTT+=" or ";
		}
		SQLTT+=") ";
		SQL+=SQLTT;
		String userRole=(String)info_.userGetFieldValue("userRole");
		if(userRole==null||userRole.length()==0)
			return null;
		SQL+="and suSecurityRole.`name`=?"+
				" and suSecurityRoleMapPermission.`isEnabled`='1' "+
				"order by suSecurityPermission.modleId asc , suSecurityPermission.attrIndex desc";
		params.add(userRole);
		LogUtil.debug("loadXmlData sql: "+SQL,SKIP_Logger);
		tableName_="caidanbianji";
		ConfXmlObj confXmlObj=null;
		// A fixed configuration name supplies the result layout, cached in XMLObjMap like the
		// others.
		String xmlFileName=dbFilePath_+"/"+tableName_+"/"+tableName_+".xml";
		if(XMLObjMap.containsKey(tableName_)) {
			confXmlObj=XMLObjMap.get(tableName_);
		}else {
			confXmlObj=new ConfXmlObj(xmlFileName);
			XMLObjMap.put(tableName_, confXmlObj);
		}
		// Parameters are passed in placeholder order, with the role last.
		return DAOTools.queryXml(SQL,dbId,confXmlObj,tableName_,true,"",params.toArray(new String[0]));
	}
	/**
	 * Loads the menu entries under the given parent for the user's role.
	 */
	public static String loadMenuXml(String dbFilePath_,UserInfo2 info_,String dbId,String parentIndex) throws Exception{
		// Without a role the menu query is not run and null is returned.
		String userRole=(String)info_.userGetFieldValue("userRole");
		if(userRole==null||userRole.length()==0){
			LogUtil.debug("----loadMenuXml userRole is null------"+userRole,SKIP_Logger);
			return null;
		}
		// Plain menu entries match on the permission alone; finallyMenu entries also need a
		// finallyMenu type on the role mapping.
		String SQL="select suSecurityPermission.id,suSecurityPermission.attrIndex,suSecurityPermission.iconCls,suSecurityPermission.modleId,suSecurityPermission.modleName,suSecurityPermission.parentIndex ,suSecurityPermission.subType,suSecurityPermission.typeName from suSecurityPermission  ,suSecurityRole  ,suSecurityRoleMapPermission  where  suSecurityRole.`name`=suSecurityRoleMapPermission.`roleName` and suSecurityRoleMapPermission.`name`=suSecurityPermission.`name` and (suSecurityPermission.`typeName`='menu' or (suSecurityPermission.typeName='finallyMenu' and suSecurityRoleMapPermission.typeName='finallyMenu'))"+
		"and suSecurityPermission.`parentIndex`=? "+
		"and suSecurityRole.`name`=? "+
		" and suSecurityRoleMapPermission.`isEnabled`='1' "+
		"order by suSecurityPermission.attrIndex desc";
		String tableName_="caidanbianji";
		LogUtil.debug("loadXmlData sql: "+SQL,SKIP_Logger);
		ConfXmlObj confXmlObj=null;
		String xmlFileName=dbFilePath_+"/"+tableName_+"/"+tableName_+".xml";
		if(XMLObjMap.containsKey(tableName_)) {
			confXmlObj=XMLObjMap.get(tableName_);
		}else {
			confXmlObj=new ConfXmlObj(xmlFileName);
			XMLObjMap.put(tableName_, confXmlObj);
		}
		// parentIndex and userRole fill the two placeholders in the order they appear.
		return DAOTools.queryXml(SQL,dbId,confXmlObj,tableName_,true,"",parentIndex,userRole);
	}

	public static int doXmlToDB(Document document,String dbFileDIR){
		// Registered before the call so that xmlToDB's key errors for this thread land in this
		// holder.
		ThreadInfoObj threadInfoObj=new ThreadInfoObj();
		allThreadInfo.put(Thread.currentThread(),threadInfoObj);

		int xmlToDBRet=-1;
		// An exception is logged and the result stays -1.
		try {
			xmlToDBRet=xmlToDB(document,dbFileDIR,false);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			e.printStackTrace();
		}
		// The holder is removed in both branches, and cleared when it holds errors; the errors are
		// not returned, only xmlToDB's result is.
		if(threadInfoObj.threadErrorList.size()>0){
			threadInfoObj=allThreadInfo.remove(Thread.currentThread());
			threadInfoObj.clear();
		}else
			allThreadInfo.remove(Thread.currentThread());
		return xmlToDBRet;
	}
	public static String replaceSqlValue(String str){
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again. Example: it's becomes it\'s and a\b becomes a\\b; str must not be null.
		return str.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'")
				.replaceAll("\"", "\\\\\"");
	} 
	/**
	 * Numeric literals and null are written as they are; any other (already escaped) value is quoted.
	 */
	private static String sqlNumberValue(String value){
		// Example: "12", "-3.5e2" and ".5" are returned unquoted, "12a" becomes '12a', and an
		// empty string is returned as it is.
		if(value==null||value.length()==0||"null".equalsIgnoreCase(value)
				||value.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"))
			return value;
		return "'"+value+"'";
	}
	private static Element findAttributeConf(XPath xFactory,Document pageDoc,final String attrName) throws XPathExpressionException{
		// The resolver answers attrName for any variable name and replaces the previous resolver
		// on the shared XPath object, so each lookup sees its own name.
		xFactory.setXPathVariableResolver(new XPathVariableResolver(){
			public Object resolveVariable(QName variableName){
				return attrName;
			}
		});
		// The expression is compiled on every call; with no match the evaluation yields null.
		return (Element) xFactory.compile("/DataWindow/attributes/attribute[@attrName=$attrName]").evaluate(pageDoc, XPathConstants.NODE);
	}
}
