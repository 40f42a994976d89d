/*
 * Holds paging state for a query: the current page (default 1), rows per page (default 10), a
 * total row count and an order-by clause.
 */
package com.evvivex.context.pojo;

/**
 * 分页查询基础配置类
 */
public class PageCount {

    /** 当前页 */
    private Integer nowPage = 1;
    /** 总行数 */
    private Integer allRows = 0;
    /** 每页行数 */
    private Integer rows4Page = 10;
    /** 排序字段,为空时不覆盖 */
    private String orderBy = "";

    public Integer getNowPage() {
        return nowPage;
    }

    public void setNowPage(Integer nowPage) {
        this.nowPage = nowPage;
    }

    public Integer getAllRows() {
        return allRows;
    }

    public void setAllRows(Integer allRows) {
        this.allRows = allRows;
    }

    public Integer getRows4Page() {
        return rows4Page;
    }

    public void setRows4Page(Integer rows4Page) {
        this.rows4Page = rows4Page;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        // A null or empty value is ignored, so this setter can never clear an order-by that is
        // already set.
        if (orderBy == null || "".equals(orderBy)) {
            return;
        }
        this.orderBy = orderBy;
    }

}
