/*
 * Jackson-mapped device part of a SIEM log entry, carrying the id, name and OS as plain values.
 * Unknown JSON properties are ignored on reading, and the class has no setters.
 */
package com.dalvavio.mobilecontrol.server.compliance.complianceevent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The device part of a {@link SiemLogEntry}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SiemDevice {

    private Long id;
    private String name;
    /**
     * The OS as free text; nothing here restricts its values.
     */
    private String os;

    /**
     * No-argument constructor kept so Jackson can create instances.
     */
    public SiemDevice() {
        //do nothing here
    }

    public SiemDevice(Long id, String name, String os) {
        this.id = id;
        this.name = name;
        this.os = os;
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

    /**
     * @return the os
     */
    public String getOs() {
        return os;
    }
}
