package cn.zalrabex.runtime.adapter.service.impl;

import net.norrano.central.database.SysDBSchemeRuntime;

/**
 * 默认数据库体系运行实例
 *
 * The DB scheme runtime that DefaultAdapterSystemRuntime creates; it works as the host's own.
 */
public class DefaultAdapterDBSchemeRuntime extends SysDBSchemeRuntime {

}
