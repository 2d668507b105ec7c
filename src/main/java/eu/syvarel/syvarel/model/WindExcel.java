/*
 * Serializable holder for one Integer, created empty by the no-argument constructor.
 */
package eu.syvarel.syvarel.model;

import java.io.Serializable;

public class WindExcel implements Serializable{

    /**
     * Boxed Integer, so it stays null until assigned.
     */
    private Integer value;

    public WindExcel() {}
}
