/*
 * Holds the constants shared across the program, plus a five-method logging contract. Every field
 * is implicitly public, static and final because it sits in an interface, so fields written only
 * as "static" are constants too. A class implementing the interface can use them unqualified.
 * Fields set from literals or constant expressions are compile-time constants, copied into each
 * class that reads them, so changing one needs those classes recompiled. The DB_KEY masks and the
 * agent-password field are instead computed when the interface is initialized. Implementers must
 * supply all five logging methods.
 */
package com.pelvelio.base.Interface;

public interface BaseInterface {

	/**
	 * Written only as static, yet it cannot be reassigned, like the final fields below. The path
	 * ends in a slash, so a file name can be appended straight on.
	 */
	static String UPLOAD_LC_IMG_SAVE_PATH ="/usr/local/nginx/html/checkJpg/";
	/**
	 * The code gives no unit for this limit, so check the code that compares against it before
	 * changing the value.
	 */
	static int UPLOAD_LC_IMG_MAX_SIZE = 8;
	/**
	 * By the XML standard a declaration must come first in a document, so this belongs at the very
	 * start. The text after it must really be GBK-encoded, or parsers will misread non-ASCII
	 * characters.
	 */
	static String COMET_XML_MGS_ENCODING = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
	/**
	 * These tag names are bare, with no angle brackets or attributes, so the code that builds the
	 * markup adds them. Renaming a value changes the element names in every message built from it.
	 */
	static String COMET_XML_MGS_DATASET = "datasets";
	static String COMET_XML_MGS_DATASET_TABLE = "table";
	static String COMET_XML_MGS_DATASET_TABLE_ROW = "item";
	static String COMET_XML_MGS_CLIENT = "client";

	/** 浏览器中页面打开激活标志 **/
	final public static String ACTION_PAGE_OPEN = "cometPageOpen";
	/** 浏览器中页面关闭标志 **/
	final public static String ACTION_PAGE_CLOSE = "cometPageClose";
	/** 页面XML刷新标识 **/
	final public static String ACTION_RELOAD_PAGE_XML_ALL = "reloadPageXmlALL";
	/** 初始化COMPANY **/
	final public static String ACTION_INIT_COMPANY = "initCompany";
	
	/**
	 * Action names are matched as exact, case-sensitive strings, so "addCompanyAgent" and
	 * "AddCompanyAgent" would be different actions.
	 */
	final public static String ACTION_ADD_COMPANY_AGENT = "addCompanyAgent";
	
	/**
	 * Each ACTION_ value is only a string key. Two constants with the same value could not be told
	 * apart, so keep every value distinct.
	 */
	final public static String ACTION_SEND_MAIL = "sendMail";

	/** MultiEdit组件名称 **/
	final public static String COMPONENT_TYPE_MULTI_EDIT = "MultiEdit";
	/** 表格快速编辑组件 名称 用于控制器识别 **/
	final public static String COMPONENT_TYPE_QUICK_EDIT = "QuickEdit";
	/** 表格详情编辑标识 **/
	final public static String COMPONENT_TYPE_DETAIL_EDIT = "DetailEdit";
	/** 弹出编辑 **/
	final public static String COMPONENT_TYPE_POP_EDIT = "PopEdit";
	/** 图表 */
	final public static String COMPONENT_TYPE_CHART = "chart";
	/**
	 * Component type values mix cases, "chart" against "DataView", so comparisons must use the
	 * exact spelling shown.
	 */
	final public static String COMPONENT_TYPE_DATA_VIEW = "DataView";

	/**
	 * The operation values are lowercase verbs. "replace" sits apart from the add, delete, update
	 * and search group documented below.
	 */
	final public static String OPERATION_REPLACE = "replace";

	/** INSERT操作 **/
	final public static String OPERATION_ADD = "add";
	/** DELETE操作 **/
	final public static String OPERATION_DELETE = "delete";
	/** UPDATE操作 **/
	final public static String OPERATION_UPDATE = "update";
	/** SEARCH操作 **/
	final public static String OPERATION_SEARCH = "search";

	/** 基础组件 **/
	final public static String BASE_COMPONENT_WINDOW = "window";
	/**
	 * Base component names are lowercase, like the data-type names that follow.
	 */
	final public static String BASE_COMPONENT_FORM = "form";

	/** 基础数据传输类型 **/
	final public static String BASE_DATA_TYPE_JSON = "json";
	/**
	 * Only two transfer formats are named, "json" and "xml". Any other value matches neither
	 * constant, so code testing against them needs its own fallback.
	 */
	final public static String BASE_DATA_TYPE_XML = "xml";

	/** 描述一个当前自增长的列 **/
	final public static String FIELD_TYPE_AUTO_INCREMENT = "1";

	/** 图表类型 **/
	final public static String CHART_TYPE_LINE = "linechart";
	/**
	 * Chart type values are all lowercase and run together without separators, so "lineChart" or
	 * "line_chart" would not match.
	 */
	final public static String CHART_TYPE_COLUMN = "columnchart";
	final public static String CHART_TYPE_STACKED_BAR_CHART = "stackedbarchart";

	/** 多选框 **/
	final public static String ITEM_TYPE_MULTI_COMBO_BOX = "MultiComboBox";
	/** 多工号拼接符 */
	final public static String MULTI_COMBO_BOX_SPLITOR = ";";
	/** 下拉框字段 */
	final public static String COMBO_BOX_ID = "ComboID";

	/**
	 * ************************************************************************************************************<br
	 * />
	 * ALIAS 过滤类型<br />
	 * 
	 * ****************************************************************************************************************<br
	 * />
	 **/

	/** 通用过滤器【实现customFilterDAO接口的类】 **/
	final public static String FILTER_TYPE_DEFAULT = "default";
	/** 用户过滤器，针对录音表 *1 **/
	final public static String FILTER_TYPE_USER = "user";
	/** 过滤器*2 **/
	final public static String FILTER_TYPE_ALIAS1 = "alias1";
	/** 过滤器*3 **/
	final public static String FILTER_TYPE_ALIAS1_LIKE = "alias1like";
	/** 过滤器*4 **/
	final public static String FILTER_TYPE_ALIAS2 = "alias2";
	/** 过滤器*5 用户登陆 **/
	final public static String FILTER_TYPE_LOGIN_NAME = "loginName";
	/** 过滤器*6 直接执行SQL **/
	final public static String FILTER_TYPE_SQL = "sql";
	/** 过滤器*7 角色权限 **/
	final public static String FILTER_TYPE_ROLE = "role";
	/** 过滤器*8 质检员过滤 **/
	final public static String FILTER_TYPE_ZJY = "ZJY";
	/** 过滤器*8 电话号码关联坐席 **/
	final public static String FILTER_TYPE_PHONENUMBER = "phonenumber";
	/** 过滤器 直接操作电话号码 **/
	final public static String FILTER_TYPE_PHONENUMBER_AGENT_ZH = "phonenumbertext";
	/** 过滤器新增 电话号码字符 **/
	final public static String FILTER_TYPE_PHONENUMBER_AGENT_ZH_FU_SHEN = "phonenumbertextfushen";
	/** 过滤器 直接操作坐席电话号码 **/
	final public static String FILTER_TYPE_PHONENUMBER_AGENT_NH = "phonenumberagent";
	/** 技能下拉框 **/
	final public static String COMBO_TYPE_SKILL = "skill";
	/** 技能下拉框带有技能组 **/
	final public static String COMBO_TYPE_SKILL_AGENT = "skillAgent";
	/** 全部技能下拉框 **/
	final public static String COMBO_TYPE_ALL_COMBO = "allCombo";
	/** 全部物理设备全局 */
	final public static String COMBO_TYPE_PHY = "phyCombo";
	/** 全部设备组合 **/
	final public static String COMBO_TYPE_ALL_GROUP = "allGroup";
	/** 下拉框选择数据 **/
	final public static String COMBO_TYPE_SELECT_COMBO_VALUE = "selectComboValue";

	/** 质检业务类型相关下拉框 */
	final public static String COMBO_QC_BUSINESS_TYPE = "QCBusinessType";
	/**
	 * From here the QC combo keys are case-sensitive strings whose values need not follow the
	 * field names. COMBO_QC_AGENT_LEVEL_NUMBER, for example, holds "QCRecordAgentLevelNumber", so
	 * search by value when tracing where one is used.
	 */
	final public static String COMBO_QC_AGENT_LEVEL_ID = "QCAgentLevelID";
	final public static String COMBO_QC_RECORD_AGENT_PHONE_NUMBER = "QCRecordAgentPhoneNumber";
	final public static String COMBO_QC_RECORD_AGENT_LEVEL = "QCRecordAgentLevel";
	/**
	 * This value differs from COMBO_QC_BUSINESS_TYPE only by the trailing "Agent". An exact equals
	 * keeps them apart, but a startsWith test on "QCBusinessType" would match both.
	 */
	final public static String COMBO_QC_BUSINESS_TYPE_AGENT = "QCBusinessTypeAgent";
	final public static String COMBO_QC_AGENT_LEVEL_NUMBER = "QCRecordAgentLevelNumber";
	/**
	 * This value and COMBO_QC_RECORD_AGENT_PHONE_NUMBER's value differ in their middle words.
	 * Mixing up the two field names picks the other key with no error.
	 */
	final public static String COMBO_QC_AGENT_LEVEL_PHONE_NUMBER = "QCAgentLevelPhoneNumber";
	/** 产品字典 */
	final public static String COMBO_QC_DICT = "QCDict";
	/** 质检员过滤获取 */
	final public static String QC_RECORD_ZJY = "QCRecordZhiJianYuan";
	/** 角色字典 */
	final public static String COMBO_QC_ROLES = "RolesComboDict";
	/** 培训类型 */
	final public static String COMBO_QC_TEACH_TYPE = "QCTeachType";
	/** 数据状态 */
	final public static String COMBO_QC_DATA_STATE = "QCDataState";
	/** 评分状态 */
	final public static String COMBO_QC_SCORE_STATE = "QCScoreState";
	/** 复检评分状态 */
	final public static String COMBO_FJ_SCORE_STATE = "FJScoreState";
	/** 广电业务类型 */
	final public static String COMBO_QC_TEXT_BUSINESS_TYPE = "QCTextBusinessType";
	/** 广电坐席电话 */
	final public static String COMBO_QC_TEXT_AGENT_CALL_NUMBER = "QCTextAgentCallNumber";
	/** 广电业务类型坐席获取 */
	final public static String COMBO_QC_TEXT_BUSINESS_TYPE_AGENT = "QCTextBusinessTypeAgent";
	/** 广电业务类型坐席数量获取 */
	final public static String COMBO_QC_TEXT_BUSINESS_TYPE_AGENT_NUMBER = "QCTextBusinessTypeAgentNumber";
	/** 小精灵工单组 */
	final public static String COMBO_QC_TEXT_WORK_NUMBER_TYPE = "QCTextWorkNumberType";
	/** 小精灵坐席获取 */
	final public static String COMBO_QC_TEXT_WORK_NUMBER = "QCTextWorkNumber";
	/** 物理组 */
	final public static String COMBO_QC_PHYSIQUE_GROUP = "QCPhysiqueGroup";
	/** 质控组 */
	final public static String COMBO_QC_QUALITY_GROUP = "QCQualityGroup";

	/** resource资源下拉框 **/
	final public static String COMBO_TYPE_TYPE_RESOURCE = "typeResource";
	/** 全部用户下拉框 **/
	final public static String COMBO_TYPE_ALL_USERS = "allUsers";
	/** 全部可呼叫用户下拉框 **/
	final public static String COMBO_TYPE_ALL_CALL_USER = "allCallUsers";
	/** 全部审批角色名称 **/
	final public static String COMBO_TYPE_ALL_FLOW_NAME = "allFlowName";
	/** 消息模板名称 */
	final public static String COMBO_TYPE_ALL_TEMPLATE_NAME = "MsgTemplateName";

	/** 录音长度文本 */
	final public static String COMBO_QC_TEXTE_LONGUEUR = "QCTextLength";
	/** 录音客户等待长度 */
	final public static String COMBO_QC_CLIENT_ATTENDRE_LENGTH = "QCTextClientWaitLength";
	/** 录音和指标客户姓名文本 */
	final public static String COMBO_QC_CLIENT_NAME = "QCTextClientName";
	/** 录音表地域 */
	final public static String COMBO_QC_TEXTE_QUARTIER = "QCTextQuartier";
	/** 录音表满意表扬接收 */
	final public static String COMBO_QC_TEXTE_CLIENT_SATISFY = "QCTextClientSatify";
	/** 录音和指标表IP地址 */
	final public static String COMBO_QC_TEXTE_IP_ADRESSE = "QCTextIPAdresse";
	/** 录音表重播该问题再度来电 */
	final public static String COMBO_QC_TEXTE_REPETER_NUMERO = "QCTextRepeter";

	/** 商务指标项数据源状态 */
	final public static String COMBO_QC_ZHI_BIAO_STATE = "QCZhiBiaoState";
	/** 商务指标评分复检状态 */
	final public static String COMBO_QC_ZHI_BIAO_YPFJ = "QCZhiBiaoYPFJ";
	/** 角色 */
	final public static String COMBO_Z_FLOW_NAME = "Z_FlowName";
	
	/** 微信主菜单 */
	final public static String COMBO_WE_CHAT_MENU_SIGN = "WeChatMenuSign";

	/** 更新数据主键丢失* */
	final public static int XML_ERROR_UPDATE_KEY_IS_NULL = -1000;
	/** 删除数据主键丢失* */
	final public static int XML_ERROR_DELETE_KEY_IS_NULL = -2000;
	/** 添加数据主键丢失* */
	final public static int XML_ERROR_INSERT_KEY_IS_NULL = -3000;

	/** search datetime最后字段名称* */
	final public static String BASE_TIME_END = "timeend";

	/** 颗粒【 年】* */
	final public static int GRANULARITY_YEAR = 1;
	/** 颗粒【月】* */
	final public static int GRANULARITY_MONTH = 3;
	/** 颗粒【周】* */
	final public static int GRANULARITY_WEEK = 4;
	/** 颗粒【日】* */
	final public static int GRANULARITY_DATE = 5;
	/** 颗粒【小时】* */
	final public static int GRANULARITY_HOUR = 6;
	/** 颗粒【半小时】* */
	final public static int GRANULARITY_HALF_HOUR = 7;
	/** 颗粒【一刻钟】* */
	final public static int GRANULARITY_QUARTER = 8;
	/** 颗粒【分钟】* */
	final public static int GRANULARITY_MINUTES = 9;
	/** 颗粒【秒】* */
	final public static int GRANULARITY_SECOND = 10;

	/**
	 * Two distinct codes, 1 and 2. Keep them different so a caller can tell addition from
	 * subtraction.
	 */
	final public static int CALCULATE_ADD = 1;
	final public static int CALCULATE_SUB = 2;

	/** ID生成规则 **/
	static String ID = "__";

	/** 默认小自动休眠时间 **/
	static long DEFULT_SLEEP_INTERVAL = 2000;
	/** 默认大自动休眠时间 **/
	static long DEFULT_LONG_SLEEP_INTERVAL = 20000;
	/** 驼峰速度转移的间隔时间 **/
	static long DEFULT_FORWARD_INTERVALx = 1200000;
	/** 警告记录间隔时间 **/
	static long DEFULT_LOG_WARN_INTERVAL = 180000;
	/** 1000条启动线程后自动休眠间隔时间 **/
	static long DEFULT_1000_INTERVAL = 60000;
	/** 2500条启动线程后自动休眠间隔时间 **/
	static long DEFULT_2500_INTERVAL = 2500;
	/** 线程池, 单个任务数目 **/
	static int DEFULT_THREAD_TASK_SIZE = 1000;
	/** sql批处理大小 **/
	static int DEFULT_SQL_BATCH_SIZE = 2000;

	/** 报表存储路径 **/
	final public static String SSC_REPORT_DIR = "/hd2/REPORT/";
	/** SERI图片表示输出路径 **/
	final public static String SSC_SERI_DIR = "/mnt/ZShifts/Script/Seri/";
	/** Config文件保存目录与文件名 **/
	final public static String CONFIG_FILE_PATH = "/mnt/ConfZDesk.xml";
	/** Properties文件保存地址 **/
	final public static String CONFIG_FILE_PATH_PROPERTIES = "/mnt/zdesk.properties";
	/** Properties文件保存地址 **/
	final public static String CONFIG_FILE_PATH_PROPERTIES2 = "c:/zdesk.properties";
	/** SCRIPT目录 **/
	final public static String SCRIPT_PATH = "/mnt/ZShifts/Script/";
	/** java脚本生成路径 **/
	final public static String SCRIPT_GEN_PATH = "/mnt/ZShifts/Script/rsarima/";

	/** 配置信息 表名替换 当前年月份转换变量 **/
	final public static String CONF_INFO_SKIP = "SKIP_";
	/** 配置信息更新累计量 **/
	final public static String CONF_INFO_SUM = "$SUM";
	/**配置信息 <input table="" > 表属性值*/
	final public static String CONF_INFO_TABLE_TYPE_BASE_DATA = "baseData";

	/**
	 * 通用基础角色标示* --------------------------------------------------------------------
	 * --------------------- DB_KEY：对应数据库类型后4位值各代表一种操作 由高到低依次为插入（insert），更新（update），删除（delete），查询（select）
	 * 每一个数字位置,1代表有操作，0代表无操作【1101】代表插入，更新，查询无删除操作
	 * ****************************************
	 * ---------------------------------------------------
	 **/
	final static public int DB_KEY_TYPE_INSERT = Integer.parseInt("1000", 2);
	/**
	 * Integer.parseInt with radix 2 turns each mask into its value: "1000" is 8 for insert, this
	 * "0100" is 4, then 2 for delete and 1 for select. So the mask 1101 from the comment above is
	 * 8 + 4 + 1 = 13. (13 & DB_KEY_TYPE_DELETE) is 0, meaning no delete. These masks use a method
	 * call, so they are not compile-time constants.
	 */
	final static public int DB_KEY_TYPE_UPDATE = Integer.parseInt("0100", 2);
	/**
	 * Each operation mask has exactly one bit set, so masks combine with | and are tested with &.
	 * OR-ing 4 and 1 gives 5, which allows update and select only.
	 */
	final static public int DB_KEY_TYPE_DELETE = Integer.parseInt("0010", 2);
	/**
	 * Select is the lowest bit. The no-use flag below parses "10000" to 16, a fifth bit outside
	 * the four operation bits, so it can be set alongside them without clashing.
	 */
	final static public int DB_KEY_TYPE_SELECT = Integer.parseInt("0001", 2);
	/** 无用数据DB_KEY */
	final static public int DB_KEY_TYPE_NO_USE_DATA = Integer.parseInt("10000", 2);

	/** 实时状态表标识 统计状况表 **/
	final static public String REAL_TIME_TYPE_UNANS = "realTime$UnAns$";
	/** 实时状态中溢出的数据 **/
	final static public String REAL_TIME_TYPE_TEMPORARY = "realTime$Temporary$";
	/** 实时状态中放弃的数据 **/
	final static public String REAL_TIME_TYPE_ABAND = "realTime$Aband$";
	/** 实时状态中同一个标识下二次分配的数据 **/
	final static public String REAL_TIME_TYPE_FIRST_DISTRIBUTE = "realTime$FirstDistribute$";
	/**
	 * The real-time keys share a realTime$ prefix and end in $, with the name between the dollar
	 * signs. The dollar sign is special in regular expressions and in String.replaceAll
	 * replacement text, so quote it with Pattern.quote or Matcher.quoteReplacement before using
	 * these keys there.
	 */
	final static public String REAL_TIME_TYPE_DETAIL_CALL_OUT_AUTO = "realTime$DetailCallOutAuto$";
	final static public String REAL_TIME_TYPE_DETAIL_CALL_OUT = "realTime$DetailCallOut$";
	/**
	 * The three detail keys differ only in the middle word. A prefix test such as
	 * startsWith("realTime$DetailCallOut") would match both call-out keys, so compare the whole
	 * value.
	 */
	final static public String REAL_TIME_TYPE_DETAIL_CALL_IN = "realTime$DetailCallIn$";
	/** 物理区域【监控模式】 */
	final static public String REAL_TIME_TYPE_MONITOR = "realTime$Monitor$";
	
	/** admin用户状态 */
	final static public String REAL_TIME_TYPE_STATE = "realTime$State1$";

	/** 存储过程返回类型 **/
	final public static int CALL_BACK_TYPE_DB_RES = 1;
	/** 存储过程返回类型COL_NUM个数字段标识 **/
	final public static String CALL_BACK_DB_COL_NUM = "COL_NUM";
	/** 存储过程返回类型TABLE_NAME字符串字段标识 **/
	final public static String CALL_BACK_DB_TABLE_NAME = "TABLE_NAME";
	/** 存储过程设置类型【普通类型】【wx_report,wx_sp】 **/
	final public static String CALL_BACK_SQL_TYPE_COMMON = "SQL_TYPE_COMMON";
	/** 存储过程设置类型【内部流程】【wx_remote_call,wx_remote_email】 **/
	final public static String CALL_BACK_SQL_TYPE_STREAM = "CALL_BACK_SQL_TYPE_STREAM";

	/**
	 * Two one-character separators, ":" and "#". Neither is special to String.split, so both can
	 * be passed to it without escaping.
	 */
	final public static String SPLITER = ":";
	final public static String SPLITER_SECOND = "#";

	/** SOCKET通讯等待时间 **/
	final public static int SSC_SOCKET_TIME_OUT = 10000;
	/** CTI状态数据端口 **/
	final public static int SSC_CTI_STATUS_PORT = 8553;
	/** CTI命令端口 **/
	final public static int SSC_CTI_COMMAND_PORT = 8554;

	/*** 最大COMAND问题描述长度 ***/
	final public static int MAX_CTI_COM_REQ_LEN = 4096;

	/*** 默认坐席密码, 启动参数 -DSSC_DEFULT_AGENT_PASS 可改 ***/
	final public static String SSC_DEFULT_AGENT_PASS = System.getProperty("SSC_DEFULT_AGENT_PASS", "cti_superpasswd");

	/*** 坐席状态字段标记 ***/
	final public static String SSC_STATUS_STR = "\"status\" value=\"";
	/*** 错误状态字段标记 ***/
	final public static String SSC_STATUS_ERROR_STR = "RES errcode=\"";
	/*** 坐席值开始标识 ***/
	final public static String SSC_STATUS_AGENT_VALUE_STR = "agent_info\" value=\"";
	/*** 坐席值结束标识 ***/
	final public static String SSC_STATUS_AGENT_VALUE_END_STR = "\" />";

	/** 测试环境commt建立链接 **/
	final public static String COMET_MESSAGE_CLIENT_BEGIN_CONECT = "CLIENT_BEGIN_CONECT";

	/** 默认comet 数据刷新时间 **/
	final public static int DEFULT_DATA_REFRESH_TIME = 2000;

	/**
	 * These are substrings to look for in a browser's User-Agent header. "KHTML" appears in the
	 * agent strings of Chrome and other WebKit- or Blink-based browsers.
	 */
	final public static String USER_IE_TYPE_IE = "MSIE";
	final public static String USER_IE_TYPE_CHROME = "KHTML";

	/** ZQC默认获取的数据条数【坐席个人提交不足30条，月底补齐】 **/
	final public static int ZQC_DEFULT_RECORD_COUNT = 30;

	/** 区域和地市对应配置文件根据路径 abc */
	final public static String ORS_TYPE_ABC = "abc";
	/** 区域和地市对应配置文件根据路径 */
	final public static String ORS_TYPE_COMMON = "common";

	/** 动态新增w_qc_record task task产生坐席录音时间差 */
	final public static long QC_RECORD_INTERVAL = 20000;
	/** 动态删除w_qc_record task task 查询新增录音时间差 */
	final public static long QC_CHECK_INTERVAL = 3000;
	/** 动态同步 角色 产品 每30分钟同步一次 */
	final public static long QC_DEFULT_SYNC_INTERVAL = 30 * 60 * 1000;

	/** 质检员角色 */
	final public static String ZJY_SYMBOL = "ZJYSymbol";
	/** 坐席状态 */
	final public static String AGENT_TYPE_SYMBOL = "AgentTypeSymbol";
	/** 会议文件 */
	final public static String MEETING_SYMBOL = "MeetingSymbol";
	/** 内部通知 */
	final public static String INNER_MSG_SYMBOL = "InnerMsgSymbol";

	/** 聊天状态符 **/
	final public static String CHAT_SYMBOL = "ChatSymbol";
	/** 工单修改状态符 **/
	final public static String ZKM_MODIFY_SYMBOL = "ZKMModifySymbol";
	/** 工单流程符 **/
	final public static String ZKM_FLOW_SYMBOL = "ZKMFlowSymbol";
	/** 指令符 **/
	final public static String ORDER_SYMBOL = "OrderSymbol";
	/**坐席标签页符号*/
	final public static String AGENT_TAB_TYPE_SYMBOL = "AgentTabSymbol";	
	
	
	/**
	 * Like the other directory constants, this path ends in a slash, so a file name is appended
	 * directly without adding a separator.
	 */
	final public static String SSC_ZIM_RECORD_DIR = "/usr/local/nginx/html/ZIM/record_data/";
	
	/** Session分割符 **/
	final public static String SESSION_SPLITOR = "ZZZ";
	/** Session默认值 **/
	final public static String SESSION_DEFAULT = "Z_SessionDefault";

	/** CURD like 查询类型标记 **/
	final public static int SQL_QUERY_TYPE_LIKE = 1;

	final public static String VERSION="";
	
	/**
	 * Each logging method takes one finished message string. No format arguments are accepted, so
	 * the caller builds the full text.
	 */
	void debug(String info);

	void info(String info);

	void warn(String info);

	/**
	 * error is overloaded for String and Exception. A bare null argument fits both and will not
	 * compile, so cast it to one type.
	 */
	void error(String info);

	/**
	 * Takes the exception itself, so an implementation can record its type and stack trace, not
	 * just a message.
	 */
	void error(Exception e);
}
