package cn.zalrabex.util.enums;

/**
 * 实体成员默认值类型
 */
public enum DEFieldDefaultValueType{
	/**
	* 会话($session)
	*/
	SESSION,
	/**
	* 应用(@app)
	*/
	APPLICATION,
	/**
	* 全局唯一标识(@uniqueid)
	*/
	UNIQUEID,
	/**
	* 上下文(%)
	*/
	CONTEXT,
	/**
	* 参数([)
	*/
	PARAM,
	/**
	* 当前时间(!)
	*/
	CURTIME,
	/**
	* 当前系统用户标识(*)
	*/
	OPERATOR,
	/**
	* 当前系统用户名称(*.)
	*/
	OPERATORNAME,
	/**
	* 应用数据(~)
	*/
	APPDATA,
	/**
	* 排序顺序($orval)
	*/
	ORDERVALUE,
	/**
	* 无
	*/
	NONE,
	/**
	* 用户扩展1
	*/
	USER,
	/**
	* 用户扩展2
	*/
	USER2,
	/**
	* 用户扩展3
	*/
	USER3,
	/**
	* 用户扩展4
	*/
	USER4
}
