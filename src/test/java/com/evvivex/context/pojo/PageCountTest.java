/*
 * Checks that setOrderBy ignores null and empty values, so the last non-empty order clause stays
 * in force.
 */
package com.evvivex.context.pojo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PageCountTest {

    @Test
    void emptyOrderByKeepsTheEarlierOrder() {
        PageCount page = new PageCount();
        page.setOrderBy("create_time desc");
        page.setOrderBy(null);
        page.setOrderBy("");
        assertEquals("create_time desc", page.getOrderBy());
    }
}
