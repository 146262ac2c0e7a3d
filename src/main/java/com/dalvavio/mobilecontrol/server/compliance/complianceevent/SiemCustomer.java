/*
 * Jackson-mapped holder of a customer's id and name inside a SIEM log entry. Unknown JSON
 * properties are skipped when reading, and no setter changes the values once the object is built.
 */
package com.dalvavio.mobilecontrol.server.compliance.complianceevent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The customer part of a {@link SiemLogEntry}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SiemCustomer {

    private Long id;
    private String name;

    /**
     * No-argument constructor kept so Jackson can create instances.
     */
    public SiemCustomer() {
        //do nothing here
    }

    /**
     * Used when an entry is built in code; either value may be null.
     */
    public SiemCustomer(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
}
