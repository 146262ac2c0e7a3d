/*
 * Holds one SIEM record and renders it as a JSON string with Jackson. The record has a timestamp,
 * severity, customer id and name, device id, name and OS, an event type and free text. Customer
 * and device values are grouped into SiemCustomer and SiemDevice objects, written under the keys
 * customer and device. The remaining fields reach the JSON through their public getters.
 */
package com.dalvavio.mobilecontrol.server.compliance.complianceevent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;

import org.jboss.logging.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SiemLogEntry {

    private static Logger logger = Logger.getLogger(SiemLogEntry.class);
    
    private long timestamp;
    private String severity;
    
    @JsonProperty("customer")
    private SiemCustomer customer;
    
    @JsonProperty("device")
    private SiemDevice device;
    
    private String type;
    private String info;
    
    /**
     * Needed by Jackson to build an instance when reading entries back; unknown properties are
     * then ignored because of the class annotation.
     */
    public SiemLogEntry() {
        //do nothing here
    }
    
    public SiemLogEntry(long timestamp, String severity, Long customerId, String customerName, Long deviceId, String deviceName, String deviceOs, String type, String info) {
        this.timestamp = timestamp;
        this.severity = severity;
        this.customer = new SiemCustomer(customerId, customerName);
        this.device = new SiemDevice(deviceId, deviceName, deviceOs);
        this.type = type;
        this.info = info;
    }
    
    /**
     * Uses a fresh ObjectMapper on every call. If writing fails, the error is logged and not
     * rethrown, and whatever was written before the failure is returned, possibly an empty string.
     */
    public String toJsonString() {
        
        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        
        try {
            mapper.writeValue(sw, this);
        } catch (Exception e) {
            logger.error("could not write json string for SIEM log", e);
        }
        return sw.toString();
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return the severity
     */
    public String getSeverity() {
        return severity;
    }

    /**
     * @return the customer
     */
    public SiemCustomer getCustomer() {
        return customer;
    }
    
    /**
     * @return the device
     */
    public SiemDevice getDevice() {
        return device;
    }
    
    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the info
     */
    public String getInfo() {
        return info;
    }
}
