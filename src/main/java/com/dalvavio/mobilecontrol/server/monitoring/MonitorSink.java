/*
 * Collects CallEvent records per method name in memory and reduces them to duration statistics on
 * demand. One singleton serves all callers without container locking, so thread safety rests on
 * the concurrent map and copy-on-write lists. The active flag is read once at startup; addCall
 * records events whether or not it is set.
 */
package com.dalvavio.mobilecontrol.server.monitoring;

import com.dalvavio.mobilecontrol.server.tools.BooleanParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;

@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class MonitorSink implements Serializable {
    
    private static final long serialVersionUID = 4660921098266276333L;
    
    /**
     * Stays false unless the property is present and non-empty at init.
     */
    private boolean active;
    private Map<String, CopyOnWriteArrayList<CallEvent>> callMap;
    
    @PostConstruct
    public void init(){
        this.callMap = new ConcurrentHashMap<>();
        
        String par = System.getProperty("com.dalvavio.mobilecontrol.server.monitoring.active");
        if(par != null && !par.isEmpty()){
            this.active = BooleanParser.isValueTrue(par);
        } 
    }

    public void addCall(CallEvent event){
        // putIfAbsent keeps the first list when two threads both pass containsKey, so get below
        // returns the surviving list.
        if(!callMap.containsKey(event.getMethodName())){
            callMap.putIfAbsent(event.getMethodName(), new CopyOnWriteArrayList<CallEvent>());
        }
        
        callMap.get(event.getMethodName()).add(event);
    }
    
    
    /**
     * Builds a new map per call; durations 10 and 30 under one name give count 2, sum 40, min 10,
     * max 30, average 20.
     */
    public Map<String, LongSummaryStatistics> getStatistics(){
        Map<String, LongSummaryStatistics> rtnMap = new HashMap<>();
        
        Iterator<Map.Entry<String, CopyOnWriteArrayList<CallEvent>>> entries = callMap.entrySet().iterator();
        while(entries.hasNext()){
            Map.Entry<String, CopyOnWriteArrayList<CallEvent>> entry = entries.next();
            rtnMap.put(entry.getKey(), entry.getValue().stream().collect(Collectors.summarizingLong(CallEvent::getDuration)));
        }
           
        return rtnMap;
    }

    public boolean isActive() {
        return active;
    }

}
