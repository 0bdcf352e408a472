/*
 * Builds SQL fragments: an AND-joined equality clause with ? placeholders, and a quoted,
 * comma-separated list for IN.
 */
package com.melnetro.android.database;

import java.util.Collection;
import java.util.Iterator;

public class SqlUtils {
    /**
     * 按照提供的where clause名称构建完整的where语句
     * @param whereClauseList 所有的where clause名称
     * @return where语句
     */
    public static String buildWhereClause(String... whereClauseList) {
        // Names are inserted raw, and bound values must follow their order: a,b gives " ( a = ?
        // and b = ?  ) ", while null or no names give an empty string.
        StringBuilder builder = new StringBuilder();
        if (whereClauseList != null && whereClauseList.length > 0) {
            builder.append(" ( ");
            for (int i = 0; i < whereClauseList.length; i++) {
                if (i > 0) {
                    builder.append(" and ");
                }
                builder.append(whereClauseList[i]).append(" = ? ");
            }
            builder.append(" ) ");
        }
        return builder.toString();
    }

    /**
     * 构建sql里的 in语句
     * @param inItems 每个Item会自动加上单引号
     * @return in语句，集合为空时返回空字符串
     */
    public static String buildInClause(Collection<String> inItems) {
        String inClause = "";
        if (inItems != null && !inItems.isEmpty()) {
            StringBuilder inClauseBuilder = new StringBuilder();
            Iterator<String> iterator = inItems.iterator();
            while (iterator.hasNext()) {
                String el = iterator.next();
                // 单引号转义，避免SQL注入
                inClauseBuilder.append("'").append(String.valueOf(el).replace("'", "''")).append("'").append(",");
            }
            // Drops the trailing comma; the result carries no parentheses.
            inClauseBuilder.deleteCharAt(inClauseBuilder.length() - 1);
            inClause = inClauseBuilder.toString();
        }
        return inClause;
    }
}
