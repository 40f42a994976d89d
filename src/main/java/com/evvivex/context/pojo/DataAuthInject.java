/*
 * Contract for supplying a permission-rewritten SQL string, its bound arguments and a table alias.
 */
package com.evvivex.context.pojo;

import java.util.List;

public interface DataAuthInject{
	/**
	 * 对查询结果集做授权校验时默认使用表别名,可重写此方法修改别名
	 */
    String alias();

    /**
     * 获取经过用户权限替换后的SQL
     */
    String sql();

    /**
     * 获取SQL参数(替换了用户信息后的)
     */
    List<Object> args();
}
