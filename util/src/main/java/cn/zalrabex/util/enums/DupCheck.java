package cn.zalrabex.util.enums;

/**
 * 
 * 实体属性重复值处理方式
 *
 */
public enum DupCheck{
	/**
	* 不处理
	*/
	NONE,
	/**
	* 所有值
	*/
	ALL,
	/**
	* 非空值
	*/
	NOTNULL,
	/**
	* 范围
	*/
	RANGE
}
